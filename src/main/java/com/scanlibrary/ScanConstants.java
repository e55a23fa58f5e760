package com.scanlibrary;

public class ScanConstants {

    /**
     * Set when the scanner has written a new picture, so a gallery list knows to reload.
     */
    public static boolean isRefresh = false;
}
