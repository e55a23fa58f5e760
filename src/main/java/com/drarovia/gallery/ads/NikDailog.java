package com.drarovia.gallery.ads;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class NikDailog {

    // Shows a "loading ad" progress dialog and returns it; the caller dismisses it once the ad
    // has loaded or been closed.
    public static Dialog show(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading Ad...");
        dialog.setIndeterminate(true);
        // Back still closes it, but a stray tap beside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
