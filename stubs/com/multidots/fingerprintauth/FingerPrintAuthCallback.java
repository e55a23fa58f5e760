package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Results of {@link FingerPrintAuthHelper#startAuth()}.
 * Part of the replacement for the fingerprint-auth library (com.multidots:fingerprint-auth), which no
 * repository serves any more; written for this project.
 */
public interface FingerPrintAuthCallback {

    // The device has no fingerprint sensor.
    void onNoFingerPrintHardwareFound();

    // The sensor exists but the user has not enrolled any finger.
    void onNoFingerPrintRegistered();

    // Fingerprint authentication needs API 23 (Marshmallow).
    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    // A finger was not recognised, or the sensor reported an error (errorCode is the
    // FingerprintManager error code then).
    void onAuthFailed(int errorCode, String errorMessage);
}
