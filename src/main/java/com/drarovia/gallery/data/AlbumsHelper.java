package com.drarovia.gallery.data;

import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;

/**
 * The sorting used when albums and media are loaded: newest first.
 */
public class AlbumsHelper {

    private static SortingMode sortingMode = SortingMode.DATE;
    private static SortingOrder sortingOrder = SortingOrder.DESCENDING;

    public static SortingMode getSortingMode() {
        return sortingMode;
    }

    public static SortingOrder getSortingOrder() {
        return sortingOrder;
    }
}
