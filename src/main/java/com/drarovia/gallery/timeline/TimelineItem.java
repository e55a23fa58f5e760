package com.drarovia.gallery.timeline;

/**
 * A row of the timeline grid: either a day header (type 101) or a media item (type 102).
 */
public interface TimelineItem {

    int getTimelineType();
}
