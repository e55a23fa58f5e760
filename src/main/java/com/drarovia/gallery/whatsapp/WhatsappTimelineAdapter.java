/*
 * Turns a flat list of Media into timeline rows for a grid: a header item starts each group under
 * the grouping mode, followed by that group's media, and a span lookup makes headers fill a whole
 * row. setMedia stores the list, clears the selection and rebuilds the rows. Selected positions
 * are row indices into timelineItems, so every rebuild or removal has to clear or shift them.
 * Tapping a media row opens the video player or image viewer with the matching filtered list,
 * while long-press and the check icon drive a selection mode reported through ActionsListener.
 */
package com.drarovia.gallery.whatsapp;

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
import com.drarovia.gallery.sort.SortingOrder;
import com.drarovia.gallery.timeline.TimelineHeaderModel;
import com.drarovia.gallery.timeline.TimelineItem;
import com.drarovia.gallery.timeline.ViewHolder;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhatsappTimelineAdapter extends RecyclerView.Adapter<ViewHolder.TimelineViewHolder>  {

    /**
     * List given to setMedia, in the order the rows are built; null until setMedia runs.
     */
    private ArrayList<Media> mediaItems;
    Context context;
    /**
     * Rows shown by the grid: header models (type 101) interleaved with Media (type 102).
     */
    private List<TimelineItem> timelineItems = new ArrayList<>();
    private final ActionsListener actionsListener;
    private GroupingMode groupingMode;
    private SortingOrder sortingOrder;
    /**
     * Positions in timelineItems, not indices into mediaItems.
     */
    private Set<Integer> selectedPositions;
    /**
     * Column count; also the span a header row takes.
     */
    private int timelineGridSize;
    /**
     * Passed to each media holder's bind.
     */
    boolean isVideo = false;
    /**
     * Last list built by getVideos or getImages; each call replaces it.
     */
    private ArrayList<Media> mediaList;
    /**
     * Sent to ImageViewActivity under the extra "is".
     */
    String recent;

    public WhatsappTimelineAdapter(Context context, ActionsListener actionsListener, int columns, boolean isVideo, String recent) {
        timelineGridSize = columns;
        this.context = context;
        this.recent = recent;
        sortingOrder = SortingOrder.DESCENDING;
        selectedPositions = new HashSet<>();
        this.isVideo = isVideo;
        this.actionsListener = actionsListener;
    }
    public ArrayList<Media> getMedia() {
        return mediaItems;
    }

    /**
     * Copies the positions before clearing them so that each row that was selected can be redrawn
     * as unselected. Always returns true.
     */
    public boolean clearSelected() {
        Set<Integer> positions = new HashSet<>(selectedPositions);
        selectedPositions.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
        return true;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public int getMediaCount() {
        return mediaItems.size();
    }

    /**
     * Casts each selected row to Media; selectAll and range selection add only non-header rows.
     */
    public List<Media> getSelectedMedia() {
        List<Media> selection = new ArrayList<>();
        for (int position : selectedPositions) {
            selection.add((Media) timelineItems.get(position));
        }
        return selection;
    }

    /**
     * Marks every non-header row, redraws the whole list, and reports the new count against the
     * number of media.
     */
    public void selectAll() {
        int count = timelineItems.size();
        for (int i = 0; i < count; i++) {
            TimelineItem item = getItem(i);
            // 101 is the header view type
            if (item.getTimelineType() != 101) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
        actionsListener.onSelectionCountChanged(selectedPositions.size(), mediaItems.size());
    }

    public int getItemsCount() {
        int count = 0;
        for (int i = 0; i < timelineItems.size(); i++) {
            // 102 is the media view type
            if (getItem(i).getTimelineType() == 102) {
                count++;
            }
        }
        return count;
    }

    public void setGroupingMode(GroupingMode groupingMode) {
        this.groupingMode = groupingMode;
        // When setMedia hasn't run yet, the mode is only stored and is used by the next build.
        if (mediaItems == null) {
            // No data to display.
            return;
        }
        // Old positions would point at the wrong rows once the list is regrouped.
        selectedPositions.clear();
        buildTimelineItems();
    }

    public void setSortingOrder(SortingOrder sortingOrder) {
        this.sortingOrder = sortingOrder;
        notifyDataSetChanged();
    }

    public void setTimelineGridSize(int timelineGridSize) {
        this.timelineGridSize = timelineGridSize;
    }

    @Override
    public ViewHolder.TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 101) {
            return new ViewHolder.TimelineHeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.view_timeline_header, parent, false));
        } else {
            return new ViewHolder.TimelineMediaViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.card_photo, parent, false));
        }
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        // With 3 columns a header gets span 3 and media span 1, so every group starts on a fresh
        // row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int positioning) {
                TimelineItem item = getItem(positioning);
                // Headers span the whole row
                if (item.getTimelineType() == 101) {
                    return timelineGridSize;
                }
                return 1;
            }
        });
    }

    private void clearAll() {
        timelineItems.clear();
    }

    public boolean isSelecting() {
        return !selectedPositions.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getTimelineType();
    }
    /**
     * Filters the current media by a MIME type guessed from the file name. A file whose name
     * yields no type is in neither this list nor getImages.
     */
    public ArrayList<Media> getVideos() {
        mediaList = new ArrayList<>();
        for (int i=0; i<getMedia().size(); i++) {
            if (isVideoFile(getMedia().get(i).getFile().getAbsolutePath())){
                mediaList.add(getMedia().get(i));
            }
        }
        return mediaList;
    }
    public ArrayList<Media> getImages() {
        mediaList = new ArrayList<>();
        for (int i=0; i<getMedia().size(); i++) {
            if (isImageFile(getMedia().get(i).getFile().getAbsolutePath())){
                mediaList.add(getMedia().get(i));
            }
        }
        return mediaList;
    }
    private TimelineItem getItem(int position) {
        return timelineItems.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder.TimelineViewHolder holder, int position) {
        TimelineItem item = getItem(position);
        if (holder instanceof ViewHolder.TimelineHeaderViewHolder) {
            ((ViewHolder.TimelineHeaderViewHolder) holder).bind((TimelineHeaderModel) item);
        } else if (holder instanceof ViewHolder.TimelineMediaViewHolder) {
            ViewHolder.TimelineMediaViewHolder mediaViewHolder = (ViewHolder.TimelineMediaViewHolder) holder;
            Media media = (Media) item;
            mediaViewHolder.bind(media, selectedPositions.contains(position), isVideo);
            // The position is read from the holder at click time rather than captured at bind, so
            // it stays correct after rows move.
            mediaViewHolder.icon.setOnClickListener(view -> triggerSelection(mediaViewHolder.getAdapterPosition()));
            // While any row is selected, check icons show on every media row.
            if (isSelecting()) {
                mediaViewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                mediaViewHolder.icon.setVisibility(View.GONE);
            }
            mediaViewHolder.imageView.setOnClickListener(view -> {
                if (isSelecting()) {
                    triggerSelection(mediaViewHolder.getAdapterPosition());
                }else {
                        // listIndex ends as the last index in the filtered list whose item equals
                        // the clicked one, or 0 if none does. For example, tapping the second
                        // video among rows image, video, video gives 1.
                        int listIndex = 0;
                        Media clickedMedia = (Media) item;
                        if (isVideoFile(((Media) item).getFile().getAbsolutePath())){
                            for (int i = 0; i < getVideos().size(); i++) {
                                if (clickedMedia.equals(getVideos().get(i))) {
                                    listIndex = i;
                                }
                            }
                            // The player gets its list, start index and limit through static
                            // fields instead of intent extras.
                            VideoPlayerActivity.currentVideoIndex = listIndex;
                            VideoPlayerActivity.videoLocations = getVideos();
                            VideoPlayerActivity.maxLimit = getVideos().size();
                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            
                        }else {
                            for (int i = 0; i < getImages().size(); i++) {
                                if (clickedMedia.equals(getImages().get(i))) {
                                    listIndex = i;
                                }
                            }
                            Intent i = new Intent(context, ImageViewActivity.class);
                            i.putExtra("CURRENT_IMAGE_LOC", listIndex);
                            i.putExtra("FROM", true);
                            i.putExtra("is", recent);
                            // The viewer gets the image list through a static field and the start
                            // index through the extra.
                            ImageViewActivity.imagesInAlbum = getImages();
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                }
            });
            // Outside selection mode a long-press selects this row; inside it, the press extends
            // the selection to the nearest selected row.
            mediaViewHolder.imageView.setOnLongClickListener(view -> {
                if (isSelecting()) {
                    triggerSelectionAllUpTo(mediaViewHolder.getAdapterPosition());
                } else {
                    triggerSelection(mediaViewHolder.getAdapterPosition());
                }
                return true;
            });
            if (isVideoFile(media.getFile().getAbsolutePath())) {
                mediaViewHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                mediaViewHolder.videoIcon.setVisibility(View.GONE);
            }
        }
    }

    public static class TimelineItemDecorator extends RecyclerView.ItemDecoration {

        private int pixelOffset;

        /**
         * Resolves the spacing resource to whole pixels once.
         */
        public TimelineItemDecorator(Context context, @DimenRes int itemSpacingId) {
            pixelOffset = context.getResources().getDimensionPixelOffset(itemSpacingId);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Same offset on all four sides, so neighbouring items end up twice the offset apart
            // and the outer edge one offset in.
            outRect.set(pixelOffset, pixelOffset, pixelOffset, pixelOffset);
        }
    }
    private void displayMedia(TimelineItem item) {
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).equals(item)) {
                actionsListener.onItemSelected(i);
                break;
            }
        }
    }
    /**
     * The guess uses only the file name's extension and gives null when it is unknown, which
     * counts as neither image nor video.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Toggles one row. The first selection reports select mode on and removing the last reports it
     * off; any other change reports the new count. For example, going from 0 to 1 calls
     * onSelectMode(true), and going from 2 to 1 reports a count of 1.
     */
    private void triggerSelection(int position) {
        int oldCount = selectedPositions.size();
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        if (oldCount == 0 && isSelecting()) {
            actionsListener.onSelectMode(true);
        } else if (oldCount == 1 && !isSelecting()) {
            actionsListener.onSelectMode(false);
        } else {
            actionsListener.onSelectionCountChanged(selectedPositions.size(), mediaItems.size());
        }
        notifyItemChanged(position);
    }

    /**
     * Finds the selected row nearest to position, then adds every Media row between the two,
     * inclusive, skipping headers. Example: with {2, 9} selected, a long-press at 6 finds 9 three
     * away and 2 four away, so rows 6 to 9 are added. On a tie the first found in set order wins.
     * With nothing selected, nothing happens.
     */
    private void triggerSelectionAllUpTo(int position) {
        int closestSelection = -1;
        int closeness = Integer.MAX_VALUE;
        for (int selectedPos : selectedPositions) {
            int difference = Math.abs(position - selectedPos);
            if (difference < closeness) {
                closeness = difference;
                closestSelection = selectedPos;
            }
        }
        if (closestSelection != -1) {
            int start = Math.min(position, closestSelection);
            int end = Math.max(position, closestSelection);
            for (int i = start; i <= end; i++) {
                if (timelineItems.get(i) != null && timelineItems.get(i) instanceof Media) {
                    selectedPositions.add(i);
                    notifyItemChanged(i);
                }
            }
            actionsListener.onSelectionCountChanged(selectedPositions.size(), mediaItems.size());
        }
    }

    /**
     * Keeps the caller's list by reference. The selection is cleared because row positions are
     * rebuilt, and groupingMode must already be set when the list isn't empty.
     */
    public void setMedia(ArrayList<Media> mediaItems) {
        this.mediaItems = mediaItems;
        selectedPositions.clear();
        buildTimelineItems();
    }

    private void buildTimelineItems() {
        clearAll();
        timelineItems = getTimelineItems(mediaItems);
        notifyDataSetChanged();
    }

    /**
     * Starts a new group when an item is not in the group of the last header's date, so each
     * comparison is against the group's first item, not the previous one. Example for DAY with
     * dates Mon, Mon, Tue: header Mon, m0, m1, header Tue, m2.
     */
    private List<TimelineItem> getTimelineItems(List<Media> mediaList) {
        List<TimelineItem> items = new ArrayList<>();
        Calendar lastCalendar = null;
        int timelineHeaders = 0;
        for (int i = 0; i < mediaList.size(); i++) {
            Calendar mediaCreation = new GregorianCalendar();
            // Each item's modified time is read in the device's default time zone.
            mediaCreation.setTimeInMillis(mediaList.get(i).getDateModified());

            if (lastCalendar == null || !groupingMode.isInGroup(lastCalendar, mediaCreation)) {
                TimelineHeaderModel headerItem = new TimelineHeaderModel(mediaCreation);
                headerItem.setHeaderText(groupingMode.getGroupHeader(mediaCreation));
                // Here i + timelineHeaders equals items.size(), so the header is appended just
                // before its first item.
                items.add(i + timelineHeaders, headerItem);
                timelineHeaders++;
                lastCalendar = mediaCreation;
            }
            items.add(mediaList.get(i));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return timelineItems.size();
    }

    public void removeItem(Media media) {
        for (int i = 0; i < timelineItems.size(); i++) {
            TimelineItem item = timelineItems.get(i);
            // Only the first matching row is removed, from mediaItems too. Selected rows below it
            // move up one; the day header is left as it is.
            if (item.getTimelineType() != 101) {
                Media m = (Media) item;
                if (m.equals(media)) {
                    timelineItems.remove(i);
                    mediaItems.remove(media);
                    Set<Integer> shifted = new HashSet<>();
                    for (int position : selectedPositions) {
                        if (position != i) shifted.add(position > i ? position - 1 : position);
                    }
                    selectedPositions = shifted;
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }
}
