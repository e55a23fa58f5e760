/*
 * Lists video albums as a grid with cover, name and count, and keeps a selection across them.
 * Selection lives in each Album's own flag, while selectedCount caches how many are set.
 * notifySelected, selectAll, clearSelected and invalidateSelectedCount keep that count in step and
 * switch select mode on or off through ActionsListener. A tap outside select mode opens
 * AlbumSingleActivity after setting its static album field. Sorting uses AlbumsComparators with
 * the current mode and order, while a change of order only reverses the unpinned part instead of
 * sorting again.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.drarovia.gallery.activities.AlbumSingleActivity;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.sort.AlbumsComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;
import com.drarovia.gallery.utils.bottomsheet.SquareImages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.ViewHolder> {
    private List<Album> albums = new ArrayList<>();

    /**
     * Cached number of selected albums; only invalidateSelectedCount recomputes it from the flags,
     * so code that sets flags directly must call that or forceSelectedCount.
     */
    private int selectedCount = 0;

    /**
     * True while the grid is in select mode; check icons show only then, and taps toggle instead
     * of opening.
     */
    private boolean isSelecting;
    private ActionsListener actionsListener;
    private Context context;
    /**
     * Both start null until changeSortingOrder or changeSortingMode sets them, and sort() passes
     * them on as they are.
     */
    private SortingOrder sortingOrder;
    private SortingMode sortingMode;
    private Drawable placeholder;

    public VideoAlbumAdapter(Context context,ActionsListener actionsListener) {
        this.actionsListener = actionsListener;
        this .context =context;
    }

    /**
     * Sorts the whole list with the comparator for the current mode and order, then rebinds every
     * row.
     */
    public void sort() {
        Collections.sort(albums, AlbumsComparators.getComparator(sortingMode, sortingOrder));
        notifyDataSetChanged();
    }


    public List<String> getAlbumsPaths() {
        List<String> albumsPaths = new ArrayList<>();
        for (Album album : albums)
            albumsPaths.add(album.getPath());
        return albumsPaths;
    }

    public Album get(int position) {
        return albums.get(position);
    }

    /**
     * Rebinds only this album's row, found by indexOf.
     */
    public void notifyItemChanaged(Album album) {
        notifyItemChanged(albums.indexOf(album));
    }

    public SortingOrder sortingOrder() {
        return sortingOrder;
    }

    /**
     * Reverses the unpinned part rather than sorting, so it relies on the list already being
     * sorted the other way; the new order is stored for later sort() calls.
     */
    public void changeSortingOrder(SortingOrder sortingOrder) {
        this.sortingOrder = sortingOrder;
        reverseOrder();
        notifyDataSetChanged();
    }

    public SortingMode sortingMode() {
        return sortingMode;
    }

    public void changeSortingMode(SortingMode sortingMode) {
        this.sortingMode = sortingMode;
        sort();
    }

    /**
     * Both branches return the selected albums in list order; before API 24 streams are
     * unavailable, so a loop is used, with selectedCount only as initial capacity.
     */
    public List<Album> getSelectedAlbums() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return albums.stream().filter(Album::isSelected).collect(Collectors.toList());
        } else {
            List<Album> selected = new ArrayList<>(selectedCount);
            for (Album album : albums)
                if (album.isSelected())
                    selected.add(album);
            return selected;
        }
    }

    /**
     * Returns null straight away when selectedCount is 0, even if a flag is set, so the count must
     * be current.
     */
    public Album getFirstSelectedAlbum() {
        if (selectedCount > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return albums.stream().filter(Album::isSelected).findFirst().orElse(null);
            } else {
                for (Album album : albums)
                    if (album.isSelected())
                        return album;
            }
        }
        return null;
    }

    /**
     * startSelection and stopSelection flip the mode, tell the listener, and rebind all rows so
     * check icons appear or vanish.
     */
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
     * Rows for which setSelected returns true are rebound; the count is then set to the full size,
     * and select mode is entered even for an empty list.
     */
    public void selectAll() {
        for (int i = 0; i < albums.size(); i++)
            if (albums.get(i).setSelected(true))
                notifyItemChanged(i);
        selectedCount = albums.size();
        startSelection();
    }

    /**
     * Drops every flagged album and zeroes the count, but leaves select mode as it is.
     */
    public void removeSelectedAlbums() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            albums.removeIf(Album::isSelected);
        } else {
            Iterator<Album> iterator = albums.iterator();
            while (iterator.hasNext())
                if (iterator.next().isSelected())
                    iterator.remove();
        }
        selectedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Matches on a path prefix, so "/a/b" also removes "/a/bc".
     */
    public void removeAlbumsThatStartsWith(String pathStatse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            albums.removeIf(album -> album.getPath().startsWith(pathStatse));
        } else {
            Iterator<Album> iterator = albums.iterator();
            while (iterator.hasNext())
                if (iterator.next().getPath().startsWith(pathStatse))
                    iterator.remove();
        }
        notifyDataSetChanged();
    }

    public void removeAlbum(Album album) {
        int index = albums.indexOf(album);
        albums.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Recounts the flags from scratch; a count of 0 ends select mode, otherwise the listener gets
     * the new count and the total.
     */
    public void invalidateSelectedCount() {
        int left = 0;
        for (Album a : albums)
            left += a.isSelected() ? 1 : 0;
        selectedCount = left;
        if (selectedCount == 0) {
            stopSelection();
        } else {
            actionsListener.onSelectionCountChanged(selectedCount, albums.size());
        }
    }

    /**
     * Returns true only if setSelected(false) returned true for every album, and true on an empty
     * list; the count is zeroed and select mode always ends.
     */
    public boolean clearSelected() {
        boolean clear = true;
        for (int i = 0; i < albums.size(); i++) {
            boolean b = albums.get(i).setSelected(false);
            if (b)
                notifyItemChanged(i);
            clear &= b;
        }
        selectedCount = 0;
        stopSelection();
        return clear;
    }

    /**
     * Sets the count without checking the flags or telling the listener.
     */
    public void forceSelectedCount(int newSelectedCount) {
        this.selectedCount = newSelectedCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Example: with one album selected, deselecting it passes false, so the count drops to 0, the
     * listener gets (0, total) and select mode ends; selecting an album from 0 starts it.
     */
    private void notifySelected(boolean selected) {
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

        // Glide mixes the cover's signature into its cache key, so a cover with a new signature is
        // loaded afresh instead of from the cache.
        RequestOptions requestOptions = new RequestOptions()
                .signature(media.getSignature())
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.place_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (media.getFile() != null) {

            Glide.with(context)
                    .load(media.getPath())

                    .apply(requestOptions)
                    .override(200, 200)

                    .transition(DrawableTransitionOptions.withCrossFade())

                    .into(holder.imageViewInItemAlbum);

        }

        // The count is turned into text first, because an int passed to setText is read as a
        // resource id.
        holder.folderNameItem.setText(album.getName());
        holder.imagesCountItem.setText(""+album.getCount());

        // The check icon is shown only while selecting.
        if (isSelecting) {
            holder.icon.setVisibility(View.VISIBLE);
            if (album.isSelected()) {
                holder.icon.setImageResource(R.drawable.ic_fillcheck);
            } else {
                holder.icon.setImageResource(R.drawable.ic_check);
            }

        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // The holder's current position is read at tap time, since rows removed above do not
        // rebind this one. onItemSelected fires for both a toggle and an open.
        holder.imageViewInItemAlbum.setOnClickListener(view -> {
            if (selecting()) {
                notifySelected(album.toggleSelected());
                notifyItemChanged(holder.getAdapterPosition());
            } else {
                AlbumSingleActivity.album =album;
                startTheActivity((String) holder.folderNameItem.getText());
            }
            actionsListener.onItemSelected(holder.getAdapterPosition());
        });

        // Long-press toggles in either mode, so through notifySelected it can start or end a
        // selection.
        holder.imageViewInItemAlbum.setOnLongClickListener(view -> {
            notifySelected(album.toggleSelected());
            notifyItemChanged(holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * Passes the folder name and the char 'v' as WHO_CALLED; the album itself travels through the
     * static field set by the caller.
     */
    private void startTheActivity(String folderName) {
        Intent intent = new Intent(context, AlbumSingleActivity.class);
        intent.putExtra("FOLDER_NAME", folderName);
        intent.putExtra("WHO_CALLED", 'v');
        context.startActivity(intent);
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    /**
     * Each add rebinds everything without sorting, so albums show in insertion order until sort()
     * runs.
     */
    public void add(Album album) {
        albums.add(album);
        notifyDataSetChanged();
    }

    // Reverses the order of the albums, leaving the pinned ones at the top untouched
    private void reverseOrder() {
        // Example: n = 5 with two pinned albums gives start = 2; the loop runs while i < (5 + 2)
        // >> 1 = 3, so only indices 2 and 4 swap and the middle one stays.
        int n = getItemCount();
        int start = 0;
        while (start < n && albums.get(start).isPinned())
            start++;
        start = Math.max(0, start);
        int end = n - 1;
        for (int i = start, j = end; i < ((n + start) >> 1); i++, j--)
            Collections.swap(albums, i, j);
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



        ViewHolder(View itemView) {
            super(itemView);
            imageViewInItemAlbum = itemView.findViewById(R.id.imageView_in_item_album);
            folderNameItem = itemView.findViewById(R.id.folder_name_item);
            imagesCountItem = itemView.findViewById(R.id.images_count_item);
            icon = itemView.findViewById(R.id.icon);


        }
    }

}
