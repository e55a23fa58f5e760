/*
 * Binds albums to grid cells that show the cover, name and item count, and turns taps and long
 * presses into opening an album or changing the selection. The grid is filled one album at a time
 * through clear and add. Selection lives in each Album's own flag. Every method here that changes
 * a flag also keeps selectedCount in step, and notifySelected, startSelection and stopSelection
 * report count and mode changes to the ActionsListener. Each cell shows its check icon only in
 * selection mode, so entering or leaving the mode rebinds every row.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.AlbumActivity;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.utils.bottomsheet.SquareImages;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the photo album grid of the Albums tab. Selection is stored on each Album and
 * selectedCount follows it. A tap opens the album in AlbumActivity, a long press selects.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ViewHolder> {
    /**
     * This is the grid order: positions passed to the notify calls are indexes into this list.
     */
    private List<Album> albums = new ArrayList<>();

    /**
     * Number of albums whose flag is set. It is adjusted step by step and never recounted from the
     * list.
     */
    private int selectedCount = 0;

    /**
     * onBindViewHolder reads this to show or hide each cell's check icon.
     */
    private boolean isSelecting;
    private ActionsListener actionsListener;
    private Context context;

    public AlbumsAdapter(Context context, ActionsListener actionsListener) {
        this.actionsListener = actionsListener;
        this.context = context;
    }

    public List<Album> getSelectedAlbums() {
        // selectedCount only sizes the new list; the result follows grid order.
        List<Album> selected = new ArrayList<>(selectedCount);
        for (Album album : albums)
            if (album.isSelected())
                selected.add(album);
        return selected;
    }

    private void startSelection() {
        isSelecting = true;
        actionsListener.onSelectMode(true);
        // Every row shows or hides its check icon with the mode.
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

    public void selectAll() {
        for (int i = 0; i < albums.size(); i++)
            if (albums.get(i).setSelected(true))
                notifyItemChanged(i);
        // Every album is now selected, so the count becomes the list size whatever it was before.
        // startSelection runs even when already selecting, so the listener hears
        // onSelectMode(true) again and all rows rebind.
        selectedCount = albums.size();
        startSelection();
    }

    /**
     * Does nothing when the album is no longer in the grid.
     */
    public void removeAlbum(Album album) {
        // The album is found through Album's equals.
        int index = albums.indexOf(album);
        if (index < 0)
            return;
        // Removing a selected album lowers the count, so the count stays in step.
        if (albums.get(index).isSelected())
            selectedCount--;
        albums.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Unselects every album and leaves selection mode. The listener hears of it only when there
     * was a selection mode to leave.
     */
    public boolean clearSelected() {
        // Ends true only if every album was selected before the call, and also for an empty grid.
        boolean clear = true;
        for (int i = 0; i < albums.size(); i++) {
            boolean b = albums.get(i).setSelected(false);
            if (b)
                notifyItemChanged(i);
            clear &= b;
        }
        selectedCount = 0;
        if (isSelecting)
            stopSelection();
        return clear;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The first selection enters selection mode and the last deselection leaves it.
     */
    private void notifySelected(boolean selected) {
        // The listener receives the new count together with the total number of albums.
        selectedCount += selected ? 1 : -1;
        actionsListener.onSelectionCountChanged(selectedCount, getItemCount());
        if (selectedCount == 0 && isSelecting)
            stopSelection();
        else if (selectedCount > 0 && !isSelecting)
            startSelection();
    }

    public boolean selecting() {
        return isSelecting;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = albums.get(position);
        Media media = album.getCover();

        // An album with no cover shows the placeholder colour instead.
        if (media != null && media.getFile() != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .signature(media.getSignature())
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(media.getPath())
                    .apply(requestOptions)
                    .override(200, 200)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageViewInItemAlbum);
        } else {
            // Cancels any load still aimed at a recycled cell, so an earlier album's cover cannot
            // land on it.
            Glide.with(context).clear(holder.imageViewInItemAlbum);
            holder.imageViewInItemAlbum.setImageResource(R.color.place_holder);
        }

        holder.folderNameItem.setText(album.getName());
        // Concatenating with "" turns the count into text; setText given an int would look it up
        // as a string resource.
        holder.imagesCountItem.setText("" + album.getCount());

        if (isSelecting) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(album.isSelected() ? R.drawable.ic_fillcheck : R.drawable.ic_check);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // The position is read from the holder at click time, because the bound position may be
        // stale after inserts or removals. onItemSelected fires in both branches.
        holder.imageViewInItemAlbum.setOnClickListener(view -> {
            if (selecting()) {
                notifySelected(album.toggleSelected());
                notifyItemChanged(holder.getAdapterPosition());
            } else {
                // The album itself is handed over through this static field; the intent carries
                // only the name and the mode.
                AlbumActivity.album = album;
                startTheActivity(album.getName());
            }
            actionsListener.onItemSelected(holder.getAdapterPosition());
        });

        holder.imageViewInItemAlbum.setOnLongClickListener(view -> {
            // A long press toggles the album even outside selection mode; the first selection then
            // enters the mode through notifySelected.
            notifySelected(album.toggleSelected());
            notifyItemChanged(holder.getAdapterPosition());
            return true;
        });
    }

    private void startTheActivity(String folderName) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("FOLDER_NAME", folderName);
        // 'p' lists all media of the album; read back with getCharExtra.
        intent.putExtra("WHO_CALLED", 'p');
        context.startActivity(intent);
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    public void add(Album album) {
        albums.add(album);
        // Only the appended row is announced, so existing rows are not rebound.
        notifyItemInserted(albums.size() - 1);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private SquareImages imageViewInItemAlbum;
        private TextView folderNameItem;
        private TextView imagesCountItem;
        private ImageView icon;

        /**
         * Looks up the cell's views once; onBindViewHolder reuses them for each album bound to
         * this holder.
         */
        ViewHolder(View itemView) {
            super(itemView);
            imageViewInItemAlbum = itemView.findViewById(R.id.imageView_in_item_album);
            folderNameItem = itemView.findViewById(R.id.folder_name_item);
            imagesCountItem = itemView.findViewById(R.id.images_count_item);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
