package com.drarovia.gallery.sort;

import com.drarovia.gallery.Media;

import java.util.Collections;
import java.util.Comparator;

public class MediaComparators {

    /**
     * DATE compares getDateModified, NAME the file names ignoring case. DESCENDING reverses the
     * order, so DATE + DESCENDING puts the newest first.
     */
    public static Comparator<Media> getComparator(SortingMode sortingMode, SortingOrder sortingOrder) {
        Comparator<Media> comparator;
        if (sortingMode == SortingMode.NAME) {
            comparator = (m1, m2) -> m1.getName().compareToIgnoreCase(m2.getName());
        } else {
            comparator = (m1, m2) -> Long.compare(m1.getDateModified(), m2.getDateModified());
        }
        return sortingOrder == SortingOrder.DESCENDING ? Collections.reverseOrder(comparator) : comparator;
    }
}
