/*
 * Two int dialog-type constants grouped in an annotation type whose uses are kept only in source.
 */
package com.scanlibrary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ValueConstants {

    @Retention(RetentionPolicy.SOURCE)
    @interface DialogType {
        int DIALOG_DENY = 0;
        int DIALOG_NEVER_ASK = 1;
    }
}
