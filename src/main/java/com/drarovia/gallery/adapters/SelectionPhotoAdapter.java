/*
 * Shows photos for picking items, using a layout and a thumbnail view id given by the caller. The
 * list is a static field shared by all instances and handed to the image viewer. Unlike the other
 * grids, changes in the selection count never switch modes: selection mode starts only through
 * startSelection or selectAll and ends only through clearSelected, so the count can reach zero
 * while still selecting. Unselected rows show no check image in selection mode, and add appends to
 * the end and redraws everything.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.ImageViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class SelectionPhotoAdapter extends RecyclerView.Adapter<SelectionPhotoAdapter.myVH> {
    /**
     * Static, so a new instance or setData replaces the list seen by all instances and by the
     * image viewer.
     */
    public  static ArrayList<Media> itemList;
    private int selectedCount = 0;
    private boolean isSelecting = false;
    private Context context;
    ActionsListener actionsListener;
    private int parentLayout,eachItem;

    public SelectionPhotoAdapter(Context context, ArrayList<Media> itemList, ActionsListener actionsListener,int layoutId,int eachItem) {
        this.context = context;
        SelectionPhotoAdapter.itemList = itemList;
        this.actionsListener = actionsListener;
        this.parentLayout = layoutId;
        this.eachItem = eachItem;
    }

    @Override
    public myVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(parentLayout, parent, false);
        return new myVH(v);
    }


    @Override
    public void onBindViewHolder(final myVH holder, final int position) {
        final Media media;
        media = itemList.get(position);
        // Each row decodes its file at 200 by 200 pixels, center-cropped, with an error drawable
        // for files that fail to load.
        Glide.with(context)
                .load(Uri.fromFile(new File(itemList.get(position).getPath())))
                .centerCrop()
                .override(200,200)
                .error(R.drawable.ic_error_outline_black_24dp)
                .into(holder.imageView);

        if (isSelecting) {
            holder.icon.setVisibility(View.VISIBLE);
            if (media.isSelected()) {
                holder.icon.setImageResource(R.drawable.ic_fillcheck);
                holder.imageView.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.imageView.clearColorFilter();
                // Resource 0 clears the image, so an unselected item shows an empty icon slot
                // instead of an outline.
                holder.icon.setImageResource(0);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.imageView.clearColorFilter();
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selecting()) {
                    notifySelected(media.toggleSelected());
                    notifyItemChanged(holder.getAdapterPosition());
                }
                else
                {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    // Uses the position captured when this row was bound; the viewer reads the
                    // shared static list.
                    intent.putExtra("CURRENT_IMAGE_LOC", position);
                    ImageViewActivity.imagesInAlbum = itemList;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside selection mode this only toggles the item; since notifySelected never
                // starts the mode, the row's icon stays hidden until startSelection runs.
                if (!selecting()) {
                    notifySelected(media.toggleSelected());
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    selectAllUpTo(media);
                }
                return true;
            }
        });

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void add(Media media) {
        // Appends without any ordering and refreshes every row.
        itemList.add(media);
        notifyDataSetChanged();
    }
    public  boolean selecting() {
        return isSelecting;
    }

    public void setData(ArrayList<Media> items) {
        itemList = items;
        notifyDataSetChanged();
    }


    private void notifySelected(boolean increase) {
        // Only updates the count and informs the listener, so the mode stays as it is even when
        // the count reaches zero.
        selectedCount += increase ? 1 : -1;

        actionsListener.onSelectionCountChanged(selectedCount, getItemCount());
    }

    public  void startSelection() {
        isSelecting = true;
        actionsListener.onSelectMode(true);
        notifyDataSetChanged();
    }

    /**
     * Reached only from clearSelected, which resets the count first and then redraws all rows
     * without icons.
     */
    private  void stopSelection() {
        isSelecting = false;
        actionsListener.onSelectMode(false);
        notifyDataSetChanged();
    }

    public  int getSelectedCount() {
        return selectedCount;
    }

    public void selectAll() {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).setSelected(true))
                notifyItemChanged(i);
        }
        // The count becomes the list size, and startSelection refreshes every row to show the
        // filled checks.
        selectedCount = itemList.size();
        startSelection();
    }

    public  boolean clearSelected() {
        // True only if each item's setSelected(false) reported a change; an empty list gives true.
        boolean cleared = true;

        for (int i = 0; i < itemList.size(); i++) {
            boolean cleanedCheck = itemList.get(i).setSelected(false);
            if (cleanedCheck)
                notifyItemChanged(i);

            cleared &= cleanedCheck;
        }

        selectedCount = 0;
        stopSelection();

        return cleared;
    }

    public void selectAllUpTo(Media end) {
        // Selects from the last selected index at or before end, or from the first selected one
        // after it, through to end. With 3 and 7 selected and end at 5, items 3 to 5 end up
        // selected.
        int startIndex = itemList.indexOf(end);
        int smallestIndex = -1;
        ArrayList<Media> selected = getSelected();

        for (Media m : selected) {
            int i = itemList.indexOf(m);
            if (smallestIndex == -1) {
                smallestIndex = i;
            }

            if (i > startIndex) break;

            smallestIndex = i;
        }

        if (smallestIndex == -1) return;

        int minIndex = Math.min(startIndex, smallestIndex);
        int maxIndex = Math.max(startIndex, smallestIndex);
        for (int i = minIndex; i <= maxIndex; i++) {
            Media m = itemList.get(i);
            // Already selected items are skipped, so only items that change raise the count.
            if (m != null && m.setSelected(true)) {
                notifySelected(true);
                notifyItemChanged(i);
            }
        }
    }

    public ArrayList<Media> getSelected() {
        ArrayList<Media> selected;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            selected = new ArrayList<>(itemList.stream().filter(Media::isSelected).collect(Collectors.toList()));
        } else {
            // Before API 24 a loop filters the list into an array sized by selectedCount; both
            // paths keep list order.
            selected = new ArrayList<>(selectedCount);

            for (Media medium : itemList) {
                if (medium.isSelected()) selected.add(medium);
            }
        }

        return selected;
    }

    /**
     * Inner, not static, because it uses the adapter's eachItem id to find the thumbnail view.
     */
    class myVH extends RecyclerView.ViewHolder {
        ImageView imageView,icon;
        public myVH(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(eachItem);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
