package com.drarovia.gallery.timeline;

import java.util.Calendar;

/**
 * Header row of one group in the timeline. It spans the whole grid row.
 */
public class TimelineHeaderModel implements TimelineItem {

    private final Calendar calendar;
    private String headerText;

    public TimelineHeaderModel(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public int getTimelineType() {
        return 101;
    }
}
