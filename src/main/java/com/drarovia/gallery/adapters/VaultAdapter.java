/*
 * Binds a list of vault albums to RecyclerView rows, each inflated from the vault_album layout.
 * For each row it loads the album's first media file as a 200 by 200 Glide thumbnail, shows the
 * album name and its count, and makes the thumbnail open VaultActivity for that album. The Context
 * passed in is used for inflation, for Glide and for the activity launch. updateList swaps the
 * whole backing list before a full refresh.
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

public class VaultAdapter extends RecyclerView.Adapter<VaultAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, so callers should go through updateList when replacing it. It must not be
     * null, since getItemCount calls size on it.
     */
    private List<VaultAlbum> albums;

    public VaultAdapter(Context context, List<VaultAlbum> albums) {

        this.context = context;
        this.albums = albums;
    }

    public void updateList(List<VaultAlbum> albums){
        this.albums = albums;
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public VaultAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vault_album, parent, false);
        return new VaultAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        VaultAlbum vaultAlbum = albums.get(position);
        // Glide gets top priority, a plain colour while loading, and disk caching of both the
        // source file and the resized result.
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.place_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Albums with no first media path get no image request, and the row's old image is cleared.
        if (vaultAlbum.getAlbumFirstMedia() != null)
            Glide.with(context).
                    load(Uri.fromFile(new File(vaultAlbum.getAlbumFirstMedia())))
                    .apply(requestOptions)
                    .override(200, 200).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
        else Glide.with(context).clear(holder.imageView);
        holder.albumTitle.setText(vaultAlbum.getAlbumName());
        // A count of 12 is shown as "(12)".
        holder.albumCount.setText("(" + vaultAlbum.getCount() + ")");
        // Set again on each bind so a recycled row opens the album it now shows, not the one it
        // showed before.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VaultActivity.class);
                // If VaultActivity is already in the task, the activities above it are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The album is identified to the launched activity only by its name, under the
                // "album" extra key.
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
     * Looks up the thumbnail, title and count views once per inflated row, so later binds reuse
     * them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private SquareImages imageView;
        private TextView albumTitle;
        private TextView albumCount;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            albumTitle = itemView.findViewById(R.id.album_name);
            // The count text goes to the view with id album_item.
            albumCount = itemView.findViewById(R.id.album_item);
        }
    }
}
