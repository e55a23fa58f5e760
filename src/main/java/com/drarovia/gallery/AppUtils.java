package com.drarovia.gallery;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand (background tasks, the
 * preferences singleton). The Application calls init at start.
 */
public class AppUtils {

    private static Context context;

    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
