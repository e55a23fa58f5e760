/*
 * Shows vault albums in a RecyclerView in the same way as VaultAdapter. Each row is inflated from
 * vault_album and gets the album's first media file as a 200 by 200 Glide thumbnail, the album
 * name and a bracketed count. Tapping the thumbnail launches VaultActivity with the album name in
 * the "album" extra. Calling updateList replaces the list and redraws every row.
 */
package com.drarovia.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.VaultActivity;
import com.drarovia.gallery.utils.bottomsheet.SquareImages;
import com.drarovia.gallery.vault.VaultAlbum;

import java.io.File;
import java.util.List;

public class VaultImageAdapter extends RecyclerView.Adapter<VaultImageAdapter.MyViewHolder> {

    private Context context;
    /**
     * Not copied. getItemCount reads its size, so it has to be non-null.
     */
    private List<VaultAlbum> albums;

    public VaultImageAdapter(Context context, List<VaultAlbum> albums) {

        this.context = context;
        this.albums = albums;
    }

    private void initView() {

    }

    public void updateList(List<VaultAlbum> albums){
        this.albums = albums;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public VaultImageAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vault_album, parent, false);
        return new VaultImageAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        VaultAlbum vaultAlbum = albums.get(position);
        // IMMEDIATE priority, a colour placeholder until the file decodes, and
        // DiskCacheStrategy.ALL so both the original and the 200 by 200 result are kept on disk.
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.place_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // A null first media path skips the Glide request and clears the row's old image.
        if (vaultAlbum.getAlbumFirstMedia() != null)
            Glide.with(context).load(Uri.fromFile(new File(vaultAlbum.getAlbumFirstMedia())))
                    .apply(requestOptions)
                    .override(200, 200).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
        else Glide.with(context).clear(holder.imageView);

        holder.albumTitle.setText(vaultAlbum.getAlbumName());
        // For example, an album with 3 items shows "(3)".
        holder.albumCount.setText("(" + vaultAlbum.getCount() + ")");
        // Replaced on every bind. The listener captures this position's vaultAlbum, so a recycled
        // row cannot open an earlier album.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VaultActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Only the album name identifies the album to the launched activity.
                intent.putExtra("album",vaultAlbum.getAlbumName());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {

        return albums.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binds reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private SquareImages imageView;
        private TextView albumTitle;
        private TextView albumCount;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            albumTitle = itemView.findViewById(R.id.album_name);
            // The count text lives in the view with id album_item.
            albumCount = itemView.findViewById(R.id.album_item);
        }
    }
}
