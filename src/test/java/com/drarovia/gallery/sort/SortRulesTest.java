/*
 * Checks that TimelineAdapter, in DAY grouping, puts media newest first with one header row before
 * each calendar day, and that GroupingMode.DAY compares whole dates, year included. Robolectric
 * supplies the Application and the views the adapter inflates. The helpers build Media from plain
 * names and timestamps in the JVM's default time zone.
 */
package com.drarovia.gallery.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.adapters.TimelineAdapter;
import com.drarovia.gallery.timeline.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortRulesTest {

    /**
     * A listener whose callbacks do nothing; the adapter's constructor takes one, and this test
     * checks no callbacks.
     */
    private static final ActionsListener LISTENER = new ActionsListener() {
        @Override
        public void onSelectMode(boolean selectMode) {
        }

        @Override
        public void onItemSelected(int count) {
        }

        @Override
        public void onSelectionCountChanged(int selected, int total) {
        }
    };

    @Test
    public void timelineGroupsByCalendarDayNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // a and b are 23 h apart on one day; c is 40 min after b but on the next day.
        Media a = media("a.jpg", at(2021, Calendar.MARCH, 3, 0, 30));
        Media b = media("b.jpg", at(2021, Calendar.MARCH, 3, 23, 30));
        Media c = media("c.jpg", at(2021, Calendar.MARCH, 4, 0, 10));
        TimelineAdapter adapter = new TimelineAdapter(app, LISTENER, 3, false);
        adapter.setGroupingMode(GroupingMode.DAY);
        // The media are added out of date order (a, c, b), so the order checked below must come
        // from the adapter itself.
        adapter.add(a);
        adapter.add(c);
        adapter.add(b);
        // Rows are built only here, after every add, so every count and position below depends on
        // this call.
        adapter.buildTimelineItems();

        // Three media plus two day headers: header 4 March at row 0, c at 1, header 3 March at 2,
        // b at 3 and a at 4.
        assertEquals(5, adapter.getItemCount());
        List<String> headers = new ArrayList<>();
        FrameLayout parent = new FrameLayout(app);
        for (int row = 0; row < adapter.getItemCount(); row++) {
            // Rows of view type 101 are bound through a header holder, whose text is collected
            // together with its row index.
            if (adapter.getItemViewType(row) == 101) {
                ViewHolder.TimelineViewHolder holder = adapter.onCreateViewHolder(parent, 101);
                adapter.onBindViewHolder(holder, row);
                headers.add(row + " " + ((ViewHolder.TimelineHeaderViewHolder) holder).headerText.getText());
            }
        }
        assertEquals(Arrays.asList("0 Thursday, 4 March 2021", "2 Wednesday, 3 March 2021"), headers);
        adapter.selectAll();
        // selectAll skips the header rows and returns the media in row order; b comes before a
        // although both fall on 3 March.
        assertEquals(Arrays.asList(c, b, a), adapter.getSelectedMedia());

        Calendar lastYear = calendar(at(2020, Calendar.JANUARY, 10, 12, 0));
        Calendar thisYear = calendar(at(2021, Calendar.JANUARY, 10, 12, 0));
        // Same month and day but a different year gives a separate group.
        assertFalse(GroupingMode.DAY.isInGroup(lastYear, thisYear));
        // Noon and midnight of one date fall in the same group.
        assertTrue(GroupingMode.DAY.isInGroup(thisYear, calendar(at(2021, Calendar.JANUARY, 10, 0, 0))));
    }

    private static Media media(String name, long date) {
        return new Media(new File("/sdcard/DCIM/" + name), date, "image/jpeg");
    }

    /**
     * The month is zero-based, as the Calendar constants are; the time is local, so the dates and
     * day groups above both follow the default zone.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    private static Calendar calendar(long ms) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(ms);
        return calendar;
    }
}
