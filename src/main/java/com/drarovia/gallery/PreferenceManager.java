package com.drarovia.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (recovery question and answer, flags). Not
 * android.preference.PreferenceManager.
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "gallery_preferences";
    private static PreferenceManager instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built on the Context given to AppUtils.init, and built again if AppUtils holds another
     * Context since.
     */
    public static synchronized PreferenceManager getInstance() {
        Context context = AppUtils.getContext();
        if (instance == null || instance.context != context) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns false for a key that was never set.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
