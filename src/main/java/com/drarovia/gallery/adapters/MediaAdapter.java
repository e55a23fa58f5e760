/*
 * Backs a RecyclerView grid of Media items. It loads each thumbnail with Glide and marks videos
 * and selected items. The adapter owns one list, which setMedia, add, remove and clear change, and
 * it reports each of these changes to RecyclerView. Selection lives both on each Media and in
 * selectedCount. notifySelected keeps the count and the isSelecting flag in step and tells the
 * ActionsListener when the count or the mode changes. A tap either toggles an item while selecting
 * or opens the image or video viewer, passing this same list through static fields; a long press
 * outside selection mode toggles the item, which starts selection.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.drarovia.gallery.sort.MediaComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
  /**
   * Set by notifySelected, selectAll, clearSelected and invalidateSelectedCount. getSelected also
   * uses it as the initial capacity on platforms before N.
   */
  private int selectedCount = 0;
  private boolean isSelecting = false;
  /**
   * Adapter position of the last tap that opened a viewer. getScrollPosition returns it, and it
   * stays 0 until the first such tap.
   */
  private int clickPos = 0;

  private final ArrayList<Media> media = new ArrayList<>();
  private Drawable placeholder;
  private final ActionsListener actionsListener;
  private final Context context;

  public MediaAdapter(Context c, ActionsListener actionsListener) {
    super();
    // Stable ids let RecyclerView match rows across notifyDataSetChanged, so getItemId must give
    // an item the same id each time it is asked.
    setHasStableIds(true);
    context = c;

    this.actionsListener = actionsListener;
  }

  @Override
  public long getItemId(int position) {
    // The id comes from the Uri's hash mixed with a constant, so two entries with equal Uris get
    // the same id; the int result is widened to long.
    return media.get(position).getUri().hashCode() ^ 0x520;
  }

  public ArrayList<Media> getSelected() {
    ArrayList<Media> selected;

    // On API 24 and above, streams filter the list; older platforms take the plain loop. Both keep
    // list order.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      selected = new ArrayList<>(media.stream().filter(Media::isSelected).collect(Collectors.toList()));
    } else {
      selected = new ArrayList<>(selectedCount);

      for (Media medium : media) {
        if (medium.isSelected())
          selected.add(medium);
      }
    }

    return selected;
  }

  public Media getFirstSelected() {
    Media media = null;

    // With a count of zero this returns null without scanning; otherwise it returns the earliest
    // selected item in list order.
    if (selectedCount > 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        media = this.media.stream().filter(Media::isSelected).findFirst().orElse(null);
      } else {
        for (Media m : this.media) {
          if (m.isSelected())
            return m;
        }
      }
    }

    return media;
  }

  public ArrayList<Media> getMedia() {
    return media;
  }

  public int getSelectedCount() {
    return selectedCount;
  }

  public void selectAll() {
    for (int i = 0; i < media.size(); i++) {
      // Only rows where setSelected reports true are redrawn. The count is then set to the full
      // size, whatever each item held before.
      if (media.get(i).setSelected(true))
        notifyItemChanged(i);
    }
    selectedCount = media.size();
    startSelection();
  }

  public boolean clearSelected() {
    // Stays true only if setSelected(false) returned true for every item, so an empty list returns
    // true.
    boolean cleared = true;

    for (int i = 0; i < media.size(); i++) {
      boolean cleanedCheck = media.get(i).setSelected(false);
      if (cleanedCheck)
        notifyItemChanged(i);

      cleared &= cleanedCheck;
    }

    selectedCount = 0;
    stopSelection();

    return cleared;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_grid_videos, parent, false);
    return new ViewHolder(view);
  }

  private void notifySelected(boolean increase) {
    // The boolean comes from toggleSelected or from a successful setSelected(true), and true
    // counts as one more selected item. The listener hears the new count before any mode change,
    // so reaching zero leaves selection mode and the first selection enters it.
    selectedCount += increase ? 1 : -1;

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
  }

  private void stopSelection() {
    isSelecting = false;
    actionsListener.onSelectMode(false);
  }

  public boolean selecting() {
    return isSelecting;
  }



  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    Media m = media.get(position);

    // A recycled holder keeps the previous row's icon visibility, so it is hidden first and shown
    // again only for a selected item.
    holder.icon.setVisibility(View.GONE);
    if (m.getFile() != null) {
      RequestOptions requestOptions = new RequestOptions().signature(m.getSignature()).priority(Priority.IMMEDIATE).placeholder(R.color.place_holder).diskCacheStrategy(DiskCacheStrategy.ALL);
      if (m.getFile() != null) Glide.with(context)
              .load(Uri.fromFile(m.getFile()))
              .apply(requestOptions)
              .transition(DrawableTransitionOptions.withCrossFade())
              .into(holder.imageViewInItem);
    } else {
      // With no file, any pending load on the recycled view is cleared so it does not keep showing
      // the previous row's image.
      Glide.with(context).clear(holder.imageViewInItem);
    }

    if (m.isVideo()) {
      holder.videoIcon.setVisibility(View.VISIBLE);
    } else {
      holder.videoIcon.setVisibility(View.GONE);
    }

    if (m.isSelected()) {

      holder.icon.setVisibility(View.VISIBLE);
      holder.icon.setImageResource(R.drawable.ic_fillcheck);
      // 0x88000000 is ARGB, a translucent black drawn over the thumbnail to mark the selection; an
      // unselected row clears it so a recycled view does not stay tinted.
      holder.imageViewInItem.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
    } else {
      holder.imageViewInItem.clearColorFilter();
      holder.icon.setImageResource(R.drawable.ic_check);
    }

    // Both opening a viewer and toggling use the holder's current adapter position, since rows
    // added or removed above do not rebind this one.
    holder.imageViewInItem.setOnClickListener(view -> {
      if (selecting()) {

        notifySelected(m.toggleSelected());
        notifyItemChanged(holder.getAdapterPosition());
      } else {
        // Saved before either viewer opens, so getScrollPosition can later return the tapped
        // position.
        clickPos = holder.getAdapterPosition();
        if (m.isVideo()) {
          actionsListener.onItemSelected(clickPos);

          // The video player reads its start index, list and size from static fields instead of
          // intent extras, so these must be set before startActivity. FLAG_ACTIVITY_NEW_TASK
          // allows launching from a context that is not an Activity.
          VideoPlayerActivity.currentVideoIndex = clickPos;
          VideoPlayerActivity.videoLocations = getMedia();
          VideoPlayerActivity.maxLimit = getMedia().size();
          Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
          videoPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(videoPlayerIntent);
        } else {
          actionsListener.onItemSelected(clickPos);
          Intent imageViewIntent = new Intent(context, ImageViewActivity.class);
          // The image viewer gets its index as an extra and the adapter's live list through a
          // static field, so changes to this list also reach the viewer.
          imageViewIntent.putExtra("CURRENT_IMAGE_LOC",clickPos);
          Log.e("onBindViewHolder: ",""+m.getPath());

          ImageViewActivity.imagesInAlbum = getMedia();
          imageViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(imageViewIntent);

        }
      }
    });

    holder.imageViewInItem.setOnLongClickListener(view -> {
      // A long press changes anything only outside selection mode; toggling the first item there
      // raises the count to one and enters selection mode.
      if (!selecting()) {
        notifySelected(m.toggleSelected());
        notifyItemChanged(holder.getAdapterPosition());
      }
      return true;
    });
  }

  public void remove(Media m) {
    // Finds the item with equals and removes it at that index, then reports only that removal so
    // RecyclerView can animate it.
    int index = media.indexOf(m);
    media.remove(index);
    notifyItemRemoved(index);
  }

  public void removeSelectedMedia(Media med) {
    int index = media.indexOf(med);
    media.remove(index);
    notifyItemRemoved(index);
  }

  public void invalidateSelectedCount() {
    // Recounts from the items' own flags, for use after they change outside this adapter. At zero
    // it leaves selection mode without reporting the count; otherwise it reports the new count.
    int sel = 0;
    for (Media m : media)
      sel += m.isSelected() ? 1 : 0;

    selectedCount = sel;

    if (selectedCount == 0)
      stopSelection();
    else
      actionsListener.onSelectionCountChanged(selectedCount, media.size());
  }

  public void selectAllUpTo(Media end) {
    // Extends the selection to a range ending at end. The loop keeps the last selected index at or
    // before end, or the first selected index if all lie after it. For example, with items 2 and 8
    // selected and end at 5, the loop stops at 8, so 2 through 5 get selected.
    int startIndex = media.indexOf(end);
    int smallestIndex = -1;
    ArrayList<Media> selected = getSelected();

    for (Media m : selected) {
      int i = media.indexOf(m);
      if (smallestIndex == -1) {
        smallestIndex = i;
      }

      if (i > startIndex) break;

      smallestIndex = i;
    }

    // With nothing selected there is no anchor, so nothing changes.
    if (smallestIndex == -1) return;

    int minIndex = Math.min(startIndex, smallestIndex);
    int maxIndex = Math.max(startIndex, smallestIndex);
    for (int i = minIndex; i <= maxIndex; i++) {
      Media m = media.get(i);
      // notifySelected runs only for items that setSelected reports as changed, so already
      // selected items in the range are not counted twice.
      if (m != null && m.setSelected(true)) {
        notifySelected(true);
        notifyItemChanged(i);
      }
    }
  }

  public void clear() {
    media.clear();
    notifyDataSetChanged();
  }

  public void setMedia(List<Media> media) {
    this.media.clear();
    this.media.addAll(media);

    notifyDataSetChanged();
  }

  public int add(Media m) {
    // The binary search needs the list already sorted by date, newest first. A miss returns minus
    // the insertion point minus one, and ~ turns it back: -3 becomes 2.
    int position = Collections.binarySearch(media, m, MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
    if (position < 0)
      position = ~position;

    media.add(position, m);
    notifyItemInserted(position);

    return position;
  }

  @Override
  public int getItemCount() {
    return media.size();
  }


  public int getScrollPosition() {
    return clickPos;
  }

  /**
   * The holder caches the three image views once, so binding does not look them up again.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageViewInItem;
    private ImageView icon;
    private ImageView videoIcon;

    ViewHolder(View itemView) {
      super(itemView);
      imageViewInItem = (ImageView) itemView.findViewById(R.id.imageView_in_item);
      icon = (ImageView) itemView.findViewById(R.id.icon);
      videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);

    }
  }



}
