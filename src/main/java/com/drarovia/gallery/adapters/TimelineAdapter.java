package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.VideoPlayerActivity;
import com.drarovia.gallery.sort.GroupingMode;
import com.drarovia.gallery.sort.MediaComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;
import com.drarovia.gallery.timeline.TimelineHeaderModel;
import com.drarovia.gallery.timeline.TimelineItem;
import com.drarovia.gallery.timeline.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Photo timeline: media newest first, with a header row before each group (e.g. each day). Rows
 * are a flat list mixing headers (type 101) and Media (type 102), so adapter positions differ from
 * indices in mediaItems. Media are collected with add(...) and shown once buildTimelineItems() is
 * called. Selection is kept per Media, so it survives rows being removed. A tap opens the image
 * viewer or the video player, a long press starts selecting.
 */
public class TimelineAdapter extends RecyclerView.Adapter<ViewHolder.TimelineViewHolder> {

    private static final int TYPE_HEADER = 101;
    private static final int TYPE_MEDIA = 102;

    protected final Context context;
    private final ActionsListener actionsListener;
    /**
     * The span a header takes; equal to the grid's span count.
     */
    private final int timelineGridSize;
    private final boolean isVideo;
    private GroupingMode groupingMode;

    private final ArrayList<Media> mediaItems = new ArrayList<>();
    private List<TimelineItem> timelineItems = new ArrayList<>();
    private final Set<Media> selectedMedia = new HashSet<>();
    /**
     * Selection mode. It starts with the first selection and ends when the last one is undone or
     * clearSelected is called; removing selected rows alone does not end it.
     */
    private boolean selecting;

    public TimelineAdapter(Context context, ActionsListener actionsListener, int columns, boolean isVideo) {
        this.context = context;
        this.actionsListener = actionsListener;
        this.timelineGridSize = columns;
        this.isVideo = isVideo;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers fill a whole row, each media cell takes one column.
                return getItemViewType(position) == TYPE_HEADER ? timelineGridSize : 1;
            }
        });
    }

    public void setGroupingMode(GroupingMode groupingMode) {
        this.groupingMode = groupingMode;
        if (!mediaItems.isEmpty()) {
            buildTimelineItems();
        }
    }

    /**
     * Empties the grid at once.
     */
    public void clearMedia() {
        mediaItems.clear();
        timelineItems.clear();
        resetSelection();
        notifyDataSetChanged();
    }

    /**
     * Collects one item, newest first, without showing it yet: call buildTimelineItems() after the
     * last add.
     */
    public void add(Media media) {
        int position = Collections.binarySearch(mediaItems, media,
                MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
        if (position < 0) {
            position = ~position;
        }
        mediaItems.add(position, media);
    }

    /**
     * Shows the given list, in its own order, in place of the current one.
     */
    public void setMedia(ArrayList<Media> media) {
        mediaItems.clear();
        mediaItems.addAll(media);
        resetSelection();
        buildTimelineItems();
    }

    /**
     * Rebuilds the rows from the collected media: a header whenever an item falls outside the group
     * of the previous header. A and B on day 1 and C on day 2 give [H1, A, B, H2, C].
     */
    public void buildTimelineItems() {
        List<TimelineItem> items = new ArrayList<>();
        Calendar lastCalendar = null;
        for (Media media : mediaItems) {
            Calendar mediaCreation = new GregorianCalendar();
            mediaCreation.setTimeInMillis(media.getDateModified());
            if (lastCalendar == null || !groupingMode.isInGroup(lastCalendar, mediaCreation)) {
                TimelineHeaderModel headerItem = new TimelineHeaderModel(mediaCreation);
                headerItem.setHeaderText(groupingMode.getGroupHeader(mediaCreation));
                items.add(headerItem);
                lastCalendar = mediaCreation;
            }
            items.add(media);
        }
        timelineItems = items;
        notifyDataSetChanged();
    }

    /**
     * The number of media, without the header rows.
     */
    public int getItemsCount() {
        return mediaItems.size();
    }

    public boolean isSelecting() {
        return selecting;
    }

    public int getSelectedCount() {
        return selectedMedia.size();
    }

    /**
     * A new list of the selected media in grid order, so callers may remove items while going
     * through it.
     */
    public ArrayList<Media> getSelectedMedia() {
        ArrayList<Media> selection = new ArrayList<>();
        for (Media media : mediaItems) {
            if (selectedMedia.contains(media)) {
                selection.add(media);
            }
        }
        return selection;
    }

    public void selectAll() {
        boolean wasSelecting = selecting;
        selectedMedia.addAll(mediaItems);
        selecting = !selectedMedia.isEmpty();
        notifyDataSetChanged();
        if (!wasSelecting && selecting) {
            actionsListener.onSelectMode(true);
        } else {
            actionsListener.onSelectionCountChanged(selectedMedia.size(), mediaItems.size());
        }
    }

    /**
     * Unselects everything and leaves selection mode, telling the listener so the menu and title go
     * back to normal.
     */
    public boolean clearSelected() {
        boolean wasSelecting = selecting || !selectedMedia.isEmpty();
        selectedMedia.clear();
        selecting = false;
        if (wasSelecting) {
            notifyDataSetChanged();
            actionsListener.onSelectMode(false);
        }
        return wasSelecting;
    }

    /**
     * Drops the selection when the list is replaced; the listener hears of it only if selection
     * mode was on.
     */
    private void resetSelection() {
        selectedMedia.clear();
        if (selecting) {
            selecting = false;
            actionsListener.onSelectMode(false);
        }
    }

    /**
     * Removes the item's row, and its header when that day has nothing left.
     */
    public void removeItem(Media media) {
        mediaItems.remove(media);
        selectedMedia.remove(media);
        int row = getRowOf(media);
        if (row < 0) {
            return;
        }
        timelineItems.remove(row);
        notifyItemRemoved(row);
        boolean headerAbove = row > 0 && timelineItems.get(row - 1).getTimelineType() == TYPE_HEADER;
        boolean groupEnds = row == timelineItems.size() || timelineItems.get(row).getTimelineType() == TYPE_HEADER;
        if (headerAbove && groupEnds) {
            timelineItems.remove(row - 1);
            notifyItemRemoved(row - 1);
        }
    }

    private int getRowOf(Media media) {
        for (int i = 0; i < timelineItems.size(); i++) {
            TimelineItem item = timelineItems.get(i);
            if (item.getTimelineType() == TYPE_MEDIA && media.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return timelineItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return timelineItems.get(position).getTimelineType();
    }

    @NonNull
    @Override
    public ViewHolder.TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new ViewHolder.TimelineHeaderViewHolder(inflater.inflate(R.layout.view_timeline_header, parent, false));
        } else {
            return new ViewHolder.TimelineMediaViewHolder(inflater.inflate(R.layout.card_photo, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder.TimelineViewHolder holder, int position) {
        TimelineItem item = timelineItems.get(position);
        if (holder instanceof ViewHolder.TimelineHeaderViewHolder) {
            ((ViewHolder.TimelineHeaderViewHolder) holder).bind((TimelineHeaderModel) item);
            return;
        }
        ViewHolder.TimelineMediaViewHolder mediaViewHolder = (ViewHolder.TimelineMediaViewHolder) holder;
        Media media = (Media) item;
        mediaViewHolder.bind(media, selectedMedia.contains(media), isVideo);
        mediaViewHolder.icon.setVisibility(selecting ? View.VISIBLE : View.GONE);

        mediaViewHolder.icon.setOnClickListener(view -> toggleSelection(media));
        mediaViewHolder.imageView.setOnClickListener(view -> {
            if (selecting) {
                toggleSelection(media);
            } else {
                openMedia(media);
            }
        });
        mediaViewHolder.imageView.setOnLongClickListener(view -> {
            if (selecting && !selectedMedia.isEmpty()) {
                selectUpTo(media);
            } else {
                toggleSelection(media);
            }
            return true;
        });
    }

    private void toggleSelection(Media media) {
        if (!selectedMedia.remove(media)) {
            selectedMedia.add(media);
        }
        if (!selecting && !selectedMedia.isEmpty()) {
            // Every row shows its check icon from now on.
            selecting = true;
            notifyDataSetChanged();
            actionsListener.onSelectMode(true);
        } else if (selecting && selectedMedia.isEmpty()) {
            selecting = false;
            notifyDataSetChanged();
            actionsListener.onSelectMode(false);
        } else {
            notifyItemChanged(getRowOf(media));
            actionsListener.onSelectionCountChanged(selectedMedia.size(), mediaItems.size());
        }
    }

    /**
     * Selects every media between this one and the nearest selected one.
     */
    private void selectUpTo(Media media) {
        int target = mediaItems.indexOf(media);
        int closest = -1;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (selectedMedia.contains(mediaItems.get(i))
                    && (closest == -1 || Math.abs(i - target) < Math.abs(closest - target))) {
                closest = i;
            }
        }
        if (target < 0 || closest < 0) {
            return;
        }
        for (int i = Math.min(target, closest); i <= Math.max(target, closest); i++) {
            selectedMedia.add(mediaItems.get(i));
        }
        notifyDataSetChanged();
        actionsListener.onSelectionCountChanged(selectedMedia.size(), mediaItems.size());
    }

    /**
     * Videos open in the player over the timeline's videos, anything else in the image viewer over
     * the timeline's other media; the index given is the one within that list.
     */
    private void openMedia(Media media) {
        actionsListener.onItemSelected(mediaItems.indexOf(media));
        if (media.isVideo()) {
            ArrayList<Media> videos = getVideos();
            VideoPlayerActivity.currentVideoIndex = Math.max(0, videos.indexOf(media));
            VideoPlayerActivity.videoLocations = videos;
            VideoPlayerActivity.maxLimit = videos.size();
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ArrayList<Media> images = getImages();
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("CURRENT_IMAGE_LOC", Math.max(0, images.indexOf(media)));
            putViewerExtras(intent);
            ImageViewActivity.imagesInAlbum = images;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Extras a subclass adds for the image viewer.
     */
    protected void putViewerExtras(Intent intent) {
    }

    private ArrayList<Media> getVideos() {
        ArrayList<Media> videos = new ArrayList<>();
        for (Media media : mediaItems) {
            if (media.isVideo()) {
                videos.add(media);
            }
        }
        return videos;
    }

    private ArrayList<Media> getImages() {
        ArrayList<Media> images = new ArrayList<>();
        for (Media media : mediaItems) {
            if (!media.isVideo()) {
                images.add(media);
            }
        }
        return images;
    }

    /**
     * The same offset on every side, so neighbouring cells are twice the offset apart.
     */
    public static class TimelineItemDecorator extends RecyclerView.ItemDecoration {

        private final int pixelOffset;

        public TimelineItemDecorator(Context context, @DimenRes int itemSpacingId) {
            pixelOffset = context.getResources().getDimensionPixelOffset(itemSpacingId);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(pixelOffset, pixelOffset, pixelOffset, pixelOffset);
        }
    }
}
