/*
 * Sort direction; DESCENDING reverses the comparator, so dates run newest first.
 */
package com.drarovia.gallery.sort;

public enum SortingOrder {
    ASCENDING, DESCENDING
}
