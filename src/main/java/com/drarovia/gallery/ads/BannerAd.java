/*
 * Builds a new smart-banner AdView on each call, with the unit id taken from string resources. It
 * starts the ad request and attaches the view to the given container.
 */
package com.drarovia.gallery.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarovia.gallery.R;

public class BannerAd {

    // Adds a banner ad to the given container
    public static void Admob(Context context, RelativeLayout containerview) {
        AdView mAdview = new AdView(context);

        mAdview.setAdSize(AdSize.SMART_BANNER);
        mAdview.setAdUnitId(context.getResources().getString(R.string.banner_id));
        mAdview.loadAd(new AdRequest.Builder().build());
        containerview.addView(mAdview);
    }
}
