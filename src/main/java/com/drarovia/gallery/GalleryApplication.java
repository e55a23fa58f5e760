package com.drarovia.gallery;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Sets up what the screens expect before any of them runs: Hawk (lock type), the app context used by
 * AppUtils/PreferenceManager, and the database behind favourites and the vault.
 */
public class GalleryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        AppUtils.init(this);
        FlowManager.init(this);
    }
}
