/*
 * Shows vault files as a grid of thumbnails in a RecyclerView and handles picking and opening
 * them. onBindViewHolder loads each thumbnail with Glide and wires the tap and long-press
 * handlers. A long-press on an empty selection starts selecting, and later taps toggle items in
 * selectedList, with ActionsListener.onSelectMode told whether any remain. With nothing selected,
 * a tap opens the image or video viewer after filling that activity's static fields from
 * getMedias(), which keeps the item order.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.drarovia.gallery.vault.VaultItem;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class VaultItemAdapter extends RecyclerView.Adapter<VaultItemAdapter.MyViewHolder> {

    /**
     * Backing list, held by reference and not copied; updateList swaps it and removeItem edits it
     * in place, so the caller's list changes too.
     */
    private List<VaultItem> items;
    private boolean isSelecting = false;

    private Context context;

    private ActionsListener actionsListener;
    /**
     * Items currently picked, matched through contains and remove, so by VaultItem equality; a
     * non-empty list is what puts taps into select mode.
     */
    private List<VaultItem> selectedList;


    public VaultItemAdapter(Context context, List<VaultItem> items, ActionsListener actionsListener) {
        this.context = context;
        this.items = items;

        this.actionsListener = actionsListener;
        selectedList = new ArrayList<>();
    }

    /**
     * Rebinds every row because the new list may differ in any way; the selection list is kept as
     * it is.
     */
    public void updateList(List<VaultItem> items){
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.vault_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are recycled, so the thumbnail, check icon and video badge are all set again on
        // each bind rather than left over from a previous item.
        VaultItem vaultItem = this.items.get(position);
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.place_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // A null path clears any old or pending Glide load, so a recycled holder does not keep
        // another item's thumbnail.
        if (vaultItem.getVaultPath() != null) {

            // Loads from a file Uri, decoded at 200x200 for the grid, with a cross-fade from the
            // placeholder colour.
            Glide.with(context)
                    .load(Uri.fromFile(new File(vaultItem.getVaultPath())))

                    .apply(requestOptions)
                    .override(200, 200)

                    .transition(DrawableTransitionOptions.withCrossFade())

                    .into(holder.imageView);

        } else {
            Glide.with(context).clear(holder.imageView);
        }


        // While anything is selected, a tap toggles this item's selection and tells the listener
        // whether any stays selected. Only with an empty selection does a tap open the viewer.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedList.size() > 0) {
                    if (selectedList.contains(vaultItem)) {
                        selectedList.remove(vaultItem);
                        holder.selectIcon.setVisibility(View.GONE);
                        holder.selectIcon.setImageResource(R.drawable.ic_fillcheck);
                    } else {

                        selectedList.add(vaultItem);
                        holder.selectIcon.setImageResource(R.drawable.ic_fillcheck);
                        holder.selectIcon.setVisibility(View.VISIBLE);
                    }

                    actionsListener.onSelectMode(selectedList.size() > 0);

                } else {
                    isSelecting = false;
                    // The type is guessed from the file extension; a path that is neither image
                    // nor video falls through, and the tap does nothing.
                    if(isImageFile(vaultItem.getVaultPath())) {//image

                        Intent intent = new Intent(context, ImageViewActivity.class);
                        intent.putExtra("CURRENT_IMAGE_LOC", holder.getAdapterPosition());
                        intent.putExtra("isVault", true);
                        // The viewer reads this static list, so it must be set before
                        // startActivity. getMedias() keeps the adapter's order, so the holder's
                        // current position indexes the same item in it.
                        ImageViewActivity.imagesInAlbum = getMedias();
                        // NEW_TASK lets the start succeed even when context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else if(isVideoFile(vaultItem.getVaultPath())){

                        // The player reads these static fields, so all three are set before
                        // startActivity; each getMedias() call builds a fresh list from items, and
                        // maxLimit equals its size.
                        VideoPlayerActivity.currentVideoIndex  = holder.getAdapterPosition();
                        Log.e("onClick: ", getMedias().size() + "  " + holder.getAdapterPosition());
                        VideoPlayerActivity.videoLocations = getMedias();
                        VideoPlayerActivity.maxLimit = getMedias().size();
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });


        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                // Long-press only begins a selection and does nothing once anything is selected;
                // returning true consumes the press, so the click handler does not also run.
                if (selectedList.size() == 0) {
                    isSelecting =true;
                    selectedList.add(vaultItem);
                    actionsListener.onSelectMode(true);
                    holder.selectIcon.setImageResource(R.drawable.ic_fillcheck);
                    holder.selectIcon.setVisibility(View.VISIBLE);

                }

                return true;
            }
        });

        // Restores the check icon from selectedList for whichever item this holder now shows.
        if(selectedList.contains(vaultItem)){
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectIcon.setVisibility(View.GONE);
        }

        // The video badge uses the same extension-based guess as the click handler.
        if(isVideoFile(vaultItem.getVaultPath())){
            holder.videoIcon.setVisibility(View.VISIBLE);
        }else{
            holder.videoIcon.setVisibility(View.GONE);
        }


    }

    /**
     * Builds one Media per item in list order, so index i here matches adapter position i.
     */
    public ArrayList<Media> getMedias() {
        ArrayList<Media> medias = new ArrayList<>();
        for (VaultItem vaultItem : items) {
            medias.add(new Media(new File(vaultItem.getVaultPath())));
        }
        return medias;
    }


    /**
     * Maps the name's extension to a MIME type, e.g. "a.jpg" gives "image/jpeg" and so true; an
     * unknown or missing extension yields null and false.
     */
    public static boolean isImageFile(String path)
    {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Same extension lookup as isImageFile but for the "video" prefix, so no path counts as both.
     */
    public static boolean isVideoFile(String path)
    {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView selectIcon;
        private ImageView videoIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            videoIcon =itemView.findViewById(R.id.video_icon);
        }
    }

    /**
     * Returns the live list, not a copy; callers that change it alter what the adapter treats as
     * selected.
     */
    public List<VaultItem> getSelectedList() {
        return selectedList;
    }

    /**
     * Removes only the first item equal to vaultItem and animates that single row; with no match
     * the list is unchanged.
     */
    public void removeItem(VaultItem vaultItem) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).equals(vaultItem)) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Empties the selection and rebinds all rows so every check icon is hidden; the listener is
     * not told.
     */
    public void clearSelected() {
        selectedList.clear();
        notifyDataSetChanged();
    }
}
