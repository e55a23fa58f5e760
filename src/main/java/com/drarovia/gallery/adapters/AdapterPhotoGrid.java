/*
 * Binds a grid of Media to a RecyclerView, loading each thumbnail with Glide from its file path
 * and showing a video badge when the MIME type guessed from the file name is video. A tap opens
 * the video player or the image viewer, and that viewer gets this adapter's list through static
 * fields. Selection is kept in two places: each Media's selected flag and a selectedCount that is
 * updated by hand. Changes to the count are reported to ActionsListener, and the count reaching
 * zero leaves selection mode. A long press starts selection, taps then toggle single items, and a
 * long press during selection fills a range.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.VideoPlayerActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class AdapterPhotoGrid extends RecyclerView.Adapter<AdapterPhotoGrid.myVH> {

    /**
     * This field is static, so a new adapter or a setData call replaces the list for every
     * instance, and the viewer activities are handed this same reference.
     */
    public static ArrayList<Media> itemList;
    ActionsListener actionsListener;
    private Context context;
    /**
     * Layout inflated for each item. It is also compared with photo_grid_videos to decide whether
     * a tap opens the video player or the image viewer.
     */
    private int parentLayout;
    private int eachItem;
    private int selectedCount = 0;
    private boolean isSelecting = false;


    public AdapterPhotoGrid(Context context, ArrayList<Media> itemList, @LayoutRes int parentLayout, @IdRes int eachItem, ActionsListener actionsListener) {
        this.context = context;
        AdapterPhotoGrid.itemList = itemList;
        this.parentLayout = parentLayout;
        this.eachItem = eachItem;
        this.actionsListener = actionsListener;
    }

    @Override
    public myVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(parentLayout, parent, false);
        return new myVH(itemView);
    }

    @Override
    public void onBindViewHolder(final myVH holder, final int position) {
        final Media media = itemList.get(position);
        // Items with no file get no image, badges or click listeners, including those a recycled
        // holder kept from its previous item.
        if (media.getFile() != null) {

            // Glide's cache key includes the Media signature, so a changed signature loads a new
            // image instead of reusing the cached one.
            RequestOptions options = new RequestOptions().signature(media.getSignature()).priority(Priority.IMMEDIATE).placeholder(R.color.place_holder).diskCacheStrategy(DiskCacheStrategy.ALL);
            if (itemList.get(position).getFile() != null) {
                File file = new File(itemList.get(position).getPath());
                Glide.with(context).load(Uri.fromFile(file)).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);

            }


            // There are three looks: outside selection the check icon is hidden and there is no
            // tint; selected items get a filled check and a 0x88000000 tint, which is black at
            // alpha 136/255 (about 53%); unselected items show an empty check.
            if (isSelecting) {
                holder.icon.setVisibility(View.VISIBLE);
                if (media.isSelected()) {
                    if (isVideoFile(media.getFile().getAbsolutePath())) {
                        holder.videoIcon.setVisibility(View.VISIBLE);

                    } else {
                        holder.videoIcon.setVisibility(View.GONE);

                    }
                    holder.icon.setImageResource(R.drawable.ic_fillcheck);
                    holder.imageView.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
                } else {
                    if (isVideoFile(media.getFile().getAbsolutePath())) {
                        holder.videoIcon.setVisibility(View.VISIBLE);

                    } else {
                        holder.videoIcon.setVisibility(View.GONE);

                    }
                    holder.imageView.clearColorFilter();
                    holder.icon.setImageResource(R.drawable.ic_check);
                }
            } else {
                if (isVideoFile(media.getFile().getAbsolutePath())) {
                    holder.videoIcon.setVisibility(View.VISIBLE);

                } else {
                    holder.videoIcon.setVisibility(View.GONE);

                }
                holder.icon.setVisibility(View.GONE);
                holder.imageView.clearColorFilter();
            }

            holder.imageView.setOnClickListener(view -> {

                // The position is read from the holder when the click happens, not the bound
                // position, because items may have moved since binding.
                if (selecting()) {
                    notifySelected(media.toggleSelected());
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    if (parentLayout == R.layout.photo_grid_videos) {
                        // The whole list and the start index are handed over through static fields
                        // rather than as intent extras.
                        VideoPlayerActivity.currentVideoIndex = holder.getAdapterPosition();
                        Log.e("onClick: ", itemList.size() + "  " + holder.getAdapterPosition());
                        VideoPlayerActivity.videoLocations = itemList;
                        VideoPlayerActivity.maxLimit = itemList.size();
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        // Lets startActivity work even when context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ImageViewActivity.class);
                        intent.putExtra("CURRENT_IMAGE_LOC", holder.getAdapterPosition());
                        ImageViewActivity.imagesInAlbum = itemList;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }


                }
            });

            // When not yet selecting, startSelection runs first, so the count reaches 1 in
            // notifySelected without starting selection a second time.
            holder.imageView.setOnLongClickListener(view -> {
                if (!selecting()) {
                    startSelection();
                    notifySelected(media.toggleSelected());
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    selectAllUpTo(media);
                }
                return true;
            });


        } else {
            Glide.with(context).clear(holder.imageView);
            holder.icon.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(null);
            holder.imageView.setOnLongClickListener(null);
        }


    }

    /**
     * Only the name's extension is looked at. For example, "a.jpg" is guessed as image/jpeg, and
     * an unknown extension gives null and so false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void add(Media item) {
        itemList.add(item);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<Media> items) {
        AdapterPhotoGrid.itemList = items;
        notifyDataSetChanged();
    }

    public boolean selecting() {
        return isSelecting;
    }

    /**
     * Example: with the count at 1, deselecting makes it 0, the listener gets (0, total), and
     * selection mode stops. The reverse happens when the count rises from 0.
     */
    private void notifySelected(boolean increaseSelection) {
        selectedCount += increaseSelection ? 1 : -1;

        actionsListener.onSelectionCountChanged(selectedCount, getItemCount());
        if (selectedCount == 0 && isSelecting) {
            stopSelection();
        } else if (selectedCount > 0 && !isSelecting) {
            startSelection();
        }
    }

    private void startSelection() {
        isSelecting = true;
        actionsListener.onSelectMode(true);
        notifyDataSetChanged();
    }

    private void stopSelection() {
        isSelecting = false;
        actionsListener.onSelectMode(false);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * The count is set directly rather than through notifySelected, so onSelectionCountChanged is
     * not called here. startSelection then rebinds every row.
     */
    public void selectAll() {
        for (int positionIndex = 0; positionIndex < itemList.size(); positionIndex++) {
            if (itemList.get(positionIndex).setSelected(true)) {
                notifyItemChanged(positionIndex);
            }
        }
        selectedCount = itemList.size();
        startSelection();
    }

    /**
     * Returns the AND of every setSelected(false) result, so it is true for an empty list and
     * false as soon as any call returns false.
     */
    public boolean clearSelected() {
        boolean result = true, changed;
        for (int positionIndex = 0; positionIndex < itemList.size(); positionIndex++) {
            changed = itemList.get(positionIndex).setSelected(false);
            if (changed) notifyItemChanged(positionIndex);
            result &= changed;
        }
        selectedCount = 0;
        stopSelection();
        return result;
    }

    /**
     * The anchor is the last selected index at or before the pressed one, or the first selected
     * index if every selection lies after it. Example: with 2 and 7 selected, pressing 5 fills
     * 2..5, and pressing 1 fills 1..2. With nothing selected, nothing changes. indexOf uses
     * equals, so duplicate items resolve to their first position.
     */
    public void selectAllUpTo(Media newlySelected) {
        int position = itemList.indexOf(newlySelected);
        int lastSeen = -1;

        for (Media selected : getSelected()) {
            int thisOne = itemList.indexOf(selected);
            if (lastSeen == -1) {
                lastSeen = thisOne;
            }

            if (thisOne > position) {
                break;
            }
            lastSeen = thisOne;
        }

        // Each newly set item goes through notifySelected, so the listener sees the count rise one
        // step at a time.
        if (lastSeen != -1) {
            for (int positionIndex = Math.min(position, lastSeen); positionIndex <= Math.max(position, lastSeen); positionIndex++) {
                if (itemList.get(positionIndex) != null) {
                    if (itemList.get(positionIndex).setSelected(true)) {
                        notifySelected(true);
                        notifyItemChanged(positionIndex);
                    }
                }
            }
        }
    }

    /**
     * Returns a new list in list order. Both branches give the same result, and the stream branch
     * runs only on API 24 and above.
     */
    public ArrayList<Media> getSelected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new ArrayList<>(itemList.stream()
                    .filter((item) -> item.isSelected())
                    .collect(Collectors.toList()));
        } else {
            ArrayList<Media> selected = new ArrayList<>(selectedCount);
            for (Media item : itemList) {
                if (item.isSelected()) {
                    selected.add(item);
                }
            }
            return selected;
        }
    }

    /**
     * Empties the shared list in place, so viewers holding the same reference see it emptied too.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to file and animates just that row's removal.
     */
    public void removeItem(Media file) {

        for (int currentIndex = 0; currentIndex < itemList.size(); currentIndex++) {

            if (itemList.get(currentIndex).equals(file)) {

                itemList.remove(currentIndex);
                notifyItemRemoved(currentIndex);
                break;
            }
        }
    }

    /**
     * An inner class, so it can read eachItem to find the image view. The two badge views are
     * looked up by fixed ids.
     */
    class myVH extends RecyclerView.ViewHolder {
        ImageView imageView, icon, videoIcon;

        public myVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(eachItem);
            icon = itemView.findViewById(R.id.icon);
            videoIcon = itemView.findViewById(R.id.video_icon);

        }
    }


}
