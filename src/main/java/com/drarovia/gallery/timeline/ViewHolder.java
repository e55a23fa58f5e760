/*
 * Holds the views of the timeline grid's rows so bind can refill them each time RecyclerView
 * recycles a row, with child views looked up only once in the constructors. Header rows show a day
 * label, while media cells show a Glide thumbnail plus selection and video markers.
 */
package com.drarovia.gallery.timeline;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;

/**
 * Holders of the timeline rows. Headers come from R.layout.view_timeline_header, media cells from
 * R.layout.card_photo.
 */
public class ViewHolder {

    /**
     * Common base so one adapter can hold both headers and media cells under a single holder type.
     */
    public static class TimelineViewHolder extends RecyclerView.ViewHolder {

        public TimelineViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class TimelineHeaderViewHolder extends TimelineViewHolder {

        public TextView headerText;

        public TimelineHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
        }

        public void bind(TimelineHeaderModel header) {
            headerText.setText(header.getHeaderText());
        }
    }

    public static class TimelineMediaViewHolder extends TimelineViewHolder {

        public ImageView imageView;
        public ImageView icon;
        public ImageView videoIcon;

        public TimelineMediaViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            icon = itemView.findViewById(R.id.icon);
            videoIcon = itemView.findViewById(R.id.video_icon);
        }

        /**
         * Loads the thumbnail and draws the selection state. The adapter decides afterwards whether
         * the check icon and the video icon are shown.
         */
        public void bind(Media media, boolean selected, boolean isVideo) {
            if (media.getFile() != null) {
                // The media's signature becomes part of Glide's cache key, so when it changes, the
                // memory and disk caches (ALL keeps both source and transformed copies) miss and
                // the thumbnail is loaded again.
                RequestOptions options = new RequestOptions()
                        .signature(media.getSignature())
                        .centerCrop()
                        .placeholder(R.color.place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(imageView.getContext())
                        .load(Uri.fromFile(media.getFile()))
                        .apply(options)
                        .into(imageView);
            }
            // Both branches set the icon and the colour filter, because a recycled cell still
            // carries the previous item's state.
            if (selected) {
                icon.setImageResource(R.drawable.ic_fillcheck);
                // Selected cells are dimmed with half-transparent black.
                imageView.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.setImageResource(R.drawable.ic_check);
                imageView.clearColorFilter();
            }
            // Shown when either the caller's flag or the media itself marks a video; GONE, unlike
            // INVISIBLE, also frees the icon's layout space.
            videoIcon.setVisibility(isVideo || media.isVideo() ? View.VISIBLE : View.GONE);
        }
    }
}
