package com.drarovia.gallery.security;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint unlock over FingerprintManager (API 23+). Listening stops when the CancellationSignal
 * given to the constructor is cancelled.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface CallBack {
        void onSuccess();

        void onError(String mError);
    }

    private final FingerprintManager fingerprintManager;
    private final CancellationSignal cancellationSignal;
    private CallBack callBack;

    public FingerprintHandler(Context context, CancellationSignal cancellationSignal) {
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.cancellationSignal = cancellationSignal;
    }

    // True when the device has a fingerprint sensor and at least one enrolled finger.
    public boolean isFingerprintSupported() {
        return fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void setOnFingerprintResult(CallBack callBack) {
        this.callBack = callBack;
    }

    // Starts listening for a finger; the result goes to the CallBack set above.
    public void startAuth() {
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callBack.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        callBack.onError("Fingerprint not recognised");
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callBack.onError(String.valueOf(errString));
    }
}
