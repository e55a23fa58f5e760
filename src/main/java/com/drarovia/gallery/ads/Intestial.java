/*
 * Shows a full-screen interstitial ad and reports the outcome to an InterstialListner. A progress
 * dialog appears at once, and the ad request is built with the child-directed tag. The AdListener
 * then dismisses the dialog and either shows the ad or forwards the close, click or failure to the
 * caller. The caller learns how the flow ended only through these callbacks.
 */
package com.drarovia.gallery.ads;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.drarovia.gallery.R;

public class Intestial {
    // Loads an interstitial ad behind a progress dialog and shows it once loaded
    public static void showAd(Context mcontext, final InterstialListner intirfaceed) {
        // This dialog stays up while the ad loads and is dismissed on load, failure or close.
        final Dialog dialog = NikDailog.show(mcontext);
        final InterstitialAd mInterstitialAd = new InterstitialAd(mcontext);
        mInterstitialAd.setAdUnitId(mcontext.getResources().getString(R.string.intestial_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Shows the ad only if it reports itself loaded, so no show call is made on an ad
                // that is not ready.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Any tap on the ad is reported as an install click.
                intirfaceed.onAdInstallClick();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is dismissed before the caller is told, so the caller can move on to
                // new screens without the dialog in the way.
                intirfaceed.onAdCloseClick();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The error code goes only to the superclass, so the caller learns that loading
                // failed but not why.
                intirfaceed.onAdFailedClick();
            }
        });
    }
}
