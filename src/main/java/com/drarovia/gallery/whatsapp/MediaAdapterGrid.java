/*
 * Shows a list of files as grid cells, each with a thumbnail plus a video duration or an "image"
 * label chosen from the file name's guessed type. A tap opens the video player or the image viewer
 * at the tapped file's place among the videos or images. A long press starts selection mode, in
 * which taps toggle files in the shared selection list and the optional callback hears of each
 * change. The viewers get their lists from getVideos and getImages, which rebuild Media objects
 * from the current files each time.
 */
package com.drarovia.gallery.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.VideoPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapterGrid extends RecyclerView.Adapter<MediaAdapterGrid.MyViewHolder> {
    /**
     * Backing list indexed by adapter position; addAll swaps in a new one.
     */
    private List<File> files;
    /**
     * Files picked by the user; while non-empty, taps toggle selection instead of opening a
     * viewer.
     */
    private List<File> selectionList;

    /**
     * Rebuilt and returned by each getVideos or getImages call.
     */
    private ArrayList<Media> mediaList;

    private Context context;
    private String recent;
    private Callback callback;

    public MediaAdapterGrid(Context context, List<File> files, String recent, Callback callback) {
        this.context = context;
        this.files = files;
        this.recent = recent;
        this.callback = callback;
        selectionList = new ArrayList<>();
    }

    /**
     * Replaces the whole list rather than appending, then redraws every cell.
     */
    public void addAll(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whatsapp_grid_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final File f = files.get(position);

        // Decodes the thumbnail at 200x200, cropped to fill, with an error icon if loading fails.
        Glide.with(context)
                .load(Uri.fromFile(f))
                .centerCrop()
                .override(200, 200)
                .error(R.drawable.ic_error_outline_black_24dp)
                .into(holder.imageView);

        if (isVideoFile(f.getAbsolutePath())) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_video));

            // This is 0 when the file is not a readable video, which shows as "0:00".
            long totalDuration = checkVideoDuration(context, Uri.fromFile(f));

            holder.textDuration.setText(milliSecondsToTimer(totalDuration));

        } else if (isImageFile(f.getAbsolutePath())) {
            holder.videoIcon.setVisibility(View.GONE);
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_image));
            holder.textDuration.setText("image");
        }



        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Opening a viewer leaves the selection empty, so the selection check below
                    // does nothing on the same tap.
                    if (selectionList.size() == 0) {
                        if (isVideoFile(f.getAbsolutePath())) {
                            int videoLocation = 0;

                            // Finds the last video whose absolute path matches this file; stays 0
                            // if none does.
                            for (int i = 0; i < getVideos().size(); i++) {
                                if (getVideos().get(i).getFile().getAbsolutePath().equals(f.getAbsolutePath())) {
                                    videoLocation = i;
                                }
                            }

                            // The player reads its list and start index from these static fields,
                            // so they must be set before startActivity.
                            VideoPlayerActivity.currentVideoIndex = videoLocation;
                            VideoPlayerActivity.videoLocations = getVideos();
                            VideoPlayerActivity.maxLimit = getVideos().size();

                            Intent intent = new Intent(MediaAdapterGrid.this.context, VideoPlayerActivity.class);
                            // NEW_TASK lets startActivity work when the context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MediaAdapterGrid.this.context.startActivity(intent);

                        } else {
                            int imageLocation = 0;

                            for (int i = 0; i < getImages().size(); i++) {
                                if (getImages().get(i).getFile().getAbsolutePath().equals(f.getAbsolutePath())) {
                                    imageLocation = i;
                                }
                            }

                            Intent intent = new Intent(MediaAdapterGrid.this.context, ImageViewActivity.class);
                            // The index counts only images, in the same order as files, matching
                            // the list placed in imagesInAlbum.
                            intent.putExtra("CURRENT_IMAGE_LOC", imageLocation);
                            intent.putExtra("FROM", true);
                            intent.putExtra("is", recent);
                            ImageViewActivity.imagesInAlbum = getImages();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MediaAdapterGrid.this.context.startActivity(intent);
                        }
                    }

                    // Toggles this file; removing the last selected file empties the list and ends
                    // selection mode. notifyItemChanged redraws its check icon.
                    if (selectionList.size() > 0) {
                        if (selectionList.contains(f)) {
                            selectionList.remove(f);
                            notifyItemChanged(position);
                            if (callback != null)
                                callback.onSelect();
                        } else {
                            selectionList.add(f);
                            notifyItemChanged(position);
                            if (callback != null)
                                callback.onSelect();
                        }
                    }

            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only starts selection mode; during selection a long press changes nothing, and
                // returning true keeps the click listener from also firing.
                if (selectionList.size() == 0) {
                    selectionList.add(f);
                    notifyItemChanged(position);
                    if (callback != null)
                        callback.onSelect();
                }


                return true;
            }
        });

        // Held views are reused for other positions, so the check icon is reset on every bind.
        if (selectionList.contains(f)) {
            holder.selectIcon.setImageResource(R.drawable.ic_fillcheck);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setImageResource(R.drawable.ic_check);
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textDuration;
        ImageView icon;
        ImageView videoIcon;
        ImageView selectIcon;

        private MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textDuration = (TextView) itemView.findViewById(R.id.text_duration);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
        }
    }

    /**
     * Gives out the adapter's own list, so a caller's changes alter the selection directly.
     */
    public List<File> getSelectionList() {
        return selectionList;
    }

    public int getSelectionCount() {
        return selectionList.size();
    }


   /**
    * Keeps files' order, so indexes here match the index searched for in the click handler.
    */
   public ArrayList<Media> getVideos() {
       mediaList = new ArrayList<>();

       for (File f: files) {
           if (isVideoFile(f.getAbsolutePath())) {
               mediaList.add(new Media(f));
           }
       }

       return mediaList;
   }

   public ArrayList<Media> getImages() {
       mediaList = new ArrayList<>();

       for (File f: files) {
           if (isImageFile(f.getAbsolutePath())) {
               mediaList.add(new Media(f));
           }
       }

       return mediaList;
   }


    /**
     * The type is guessed from the file name's extension; an unknown extension yields null and so
     * false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public long checkVideoDuration(Context context, Uri uri){
        Log.d("CommonHandler", "Uri: "+uri);

        // Duration in milliseconds; a null duration makes parseLong throw, which ends up as 0
        // here.
        long duration = 0;
        // Read from the file itself: the content resolver answers no file uri, and the media
        // store lists no file of a hidden folder such as .Statuses.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (RuntimeException | IOException e) {
            // Not a readable video: 0.
        }

        return duration;
    }

    /**
     * Formats as [h:]m:ss with minutes unpadded: 65000 gives "1:05", 3725000 gives 1 h, 2 min, 5 s
     * as "1:2:05", and 0 gives "0:00".
     */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Told after each selection change from a tap or long press.
     */
    public interface Callback {
        void onSelect();
    }
}
