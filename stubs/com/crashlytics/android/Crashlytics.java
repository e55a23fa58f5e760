package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit, written for this project: Crashlytics/Fabric (a crash-reporting
 * service) is retired and its SDK is not served. Passing it to Fabric.with does nothing.
 */
public class Crashlytics extends Kit {
}
