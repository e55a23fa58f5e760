package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK entry point, written for this project: Fabric (a crash-reporting
 * service) is retired and its SDK is not served, so starting it does nothing.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
        // Nothing to start: no crash reports are collected or sent.
    }
}
