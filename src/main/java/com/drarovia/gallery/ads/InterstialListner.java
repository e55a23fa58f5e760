/*
 * Callbacks from Intestial.showAd for a closed ad, a click and a load failure.
 */
package com.drarovia.gallery.ads;

public interface InterstialListner {
    void onAdCloseClick();

    void onAdInstallClick();

    void onAdFailedClick();
}
