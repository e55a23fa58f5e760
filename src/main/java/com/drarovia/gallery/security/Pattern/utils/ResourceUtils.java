/*
 * Static helpers that read a dimension from a Context's resources as pixels and a colour through
 * ContextCompat; the private constructor stops anyone creating an instance.
 */
package com.drarovia.gallery.security.Pattern.utils;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

public class ResourceUtils {

    private ResourceUtils() {
    }

    public static float getDimensionInPx(Context context, @DimenRes int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
