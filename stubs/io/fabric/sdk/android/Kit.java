package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit type, written for this project: Fabric (a crash-reporting service) is
 * retired and its SDK is not served. A kit here carries nothing.
 */
public abstract class Kit {
}
