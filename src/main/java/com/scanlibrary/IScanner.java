package com.scanlibrary;

/**
 * Implemented by the activity that hosts the scanner fragments (ScanActivity);
 * AutoEnhanceFragment refuses any other host when it is attached.
 */
public interface IScanner {
}
