package com.drarovia.gallery.sort;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * How the timeline groups media under headers.
 */
public enum GroupingMode {
    DAY;

    /**
     * True when both dates fall on the same calendar day.
     */
    public boolean isInGroup(Calendar last, Calendar current) {
        return last.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Header label of the group, e.g. "Monday, 3 August 2020".
     */
    public String getGroupHeader(Calendar calendar) {
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
