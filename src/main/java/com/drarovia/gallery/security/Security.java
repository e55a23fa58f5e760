package com.drarovia.gallery.security;

import com.drarovia.gallery.PreferenceManager;

/**
 * The app lock's password (a PIN or a pattern string) and the fingerprint opt-in, kept in the app's
 * PreferenceManager so they last across restarts. The fingerprint flag is the "isFingerprint" key
 * that RecoveryBottomSheet's fingerprint sheet also writes.
 */
public class Security {

    private static final String PASSWORD = "PASSWORD";
    private static final String FINGERPRINT = "isFingerprint";

    public static boolean isPasswordSet() {
        return !PreferenceManager.getInstance().getString(PASSWORD).equals("");
    }

    public static void setPassword(String password) {
        PreferenceManager.getInstance().putString(PASSWORD, password);
    }

    public static boolean checkPassword(String password) {
        return isPasswordSet() && PreferenceManager.getInstance().getString(PASSWORD).equals(password);
    }

    public static void clearPassword() {
        PreferenceManager.getInstance().putString(PASSWORD, "");
    }

    public static boolean isFingerprintUsed() {
        return PreferenceManager.getInstance().getBoolean(FINGERPRINT);
    }

    public static void setFingerprintUnlock(boolean enabled) {
        PreferenceManager.getInstance().putBoolean(FINGERPRINT, enabled);
    }
}
