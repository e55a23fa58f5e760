/*
 * Sort key: modification date, or name compared ignoring case.
 */
package com.drarovia.gallery.sort;

public enum SortingMode {
    DATE, NAME
}
