/*
 * Binds a list of Album objects to rows showing a cover thumbnail, the album name and its item
 * count, and reports a row's album path through Callback when tapped. The list passed to the
 * constructor is kept by reference, not copied, and row count follows its size.
 */
package com.drarovia.gallery.utils.bottomsheet;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarovia.gallery.R;
import com.drarovia.gallery.data.Album;

import java.util.ArrayList;

public class AlbumChooserAdapter extends RecyclerView.Adapter<AlbumChooserAdapter.MyViewHolder> {
    private Context context;
    /**
     * May be null, in which case taps are ignored.
     */
    private Callback callback;
    private ArrayList<String> folderName;
    private ArrayList<Album> itemList;
    private ArrayList<Integer> imagesCount;

    public AlbumChooserAdapter(Context context, ArrayList<Album> result, Callback callback) {
        this.context = context;
        this.itemList = result;
        this.callback = callback;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumImage;
        private TextView albumTitle;
        private TextView albumItemCount;

        public MyViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.album_image);
            albumTitle = itemView.findViewById(R.id.album_title);
            albumItemCount = itemView.findViewById(R.id.album_item_count);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Album album = itemList.get(position);
        // The cover file is decoded at 200×200 and center-cropped to keep memory small; if loading
        // fails the error icon is shown instead.
        Glide.with(context).load(Uri.fromFile(album.getCover().getFile())).centerCrop().override(200, 200).error(R.drawable.ic_error_outline_black_24dp).into(holder.albumImage);
        holder.albumTitle.setText(album.getName());
        // The count is shown as a plain number, for example 42 becomes "42".
        holder.albumItemCount.setText(String.valueOf(album.getCount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The album is looked up again at click time using the position captured when
                    // this row was bound.
                    callback.onChooseResult(itemList.get(position).getPath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return itemList.size();
    }
    public interface Callback {
        void onChooseResult(String path);
    }
}
