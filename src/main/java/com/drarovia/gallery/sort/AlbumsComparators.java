package com.drarovia.gallery.sort;

import com.drarovia.gallery.data.Album;

import java.util.Collections;
import java.util.Comparator;

public class AlbumsComparators {

    /**
     * Pinned albums come first. Within each part DATE compares the date of the newest item (the
     * cover) and NAME the album names ignoring case; DESCENDING reverses that order.
     */
    public static Comparator<Album> getComparator(SortingMode sortingMode, SortingOrder sortingOrder) {
        Comparator<Album> comparator;
        if (sortingMode == SortingMode.NAME) {
            comparator = (a1, a2) -> a1.getName().compareToIgnoreCase(a2.getName());
        } else {
            comparator = (a1, a2) -> Long.compare(a1.getCover().getDateModified(), a2.getCover().getDateModified());
        }
        Comparator<Album> ordered = sortingOrder == SortingOrder.DESCENDING ? Collections.reverseOrder(comparator) : comparator;
        return (a1, a2) -> a1.isPinned() != a2.isPinned() ? (a1.isPinned() ? -1 : 1) : ordered.compare(a1, a2);
    }
}
