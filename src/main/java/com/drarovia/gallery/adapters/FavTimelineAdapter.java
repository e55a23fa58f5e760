package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;

import com.drarovia.gallery.ActionsListener;

/**
 * The timeline of the Favorite tab, grouped by the date each item was made a favourite. The image
 * viewer is told that it was opened from the favourites.
 */
public class FavTimelineAdapter extends TimelineAdapter {

    public FavTimelineAdapter(Context context, ActionsListener actionsListener, int columns, boolean isVideo) {
        super(context, actionsListener, columns, isVideo);
    }

    @Override
    protected void putViewerExtras(Intent intent) {
        intent.putExtra("isFavorite", true);
    }
}
