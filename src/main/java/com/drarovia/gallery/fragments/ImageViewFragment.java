/*
 * Shows a single image from the absolute path stored in the fragment's arguments, loaded with
 * Glide, and forwards image clicks to the hosting activity, which must implement
 * ImageViewListener. newInstance writes the path, and onCreateView reads it back and either loads
 * the file or shows an error placeholder when the path is empty. onViewTap toggles fullscreen
 * system UI.
 */
package com.drarovia.gallery.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewFragment extends Fragment implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

    private static final String TAG = ImageViewFragment.class.getSimpleName();

    Context context;
    private ImageViewListener listener;  //the activity
    Boolean isHidden;
    /**
     * Read from the "LOC" argument, which newInstance never puts, so it is null for fragments
     * built that way.
     */
    String location;

    public static ImageViewFragment newInstance(Media media) {
        ImageViewFragment f = new ImageViewFragment();
        Bundle b = new Bundle();
        // A Media without a file stores an empty string, and onCreateView shows the error
        // placeholder for it.
        b.putString("absolutePath", media.getFile() != null ? media.getFile().getAbsolutePath() : "");
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ImageViewListener.
        listener = (ImageViewListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the null check in the click handler drops clicks that arrive after
        // detachment.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        isHidden = false;

        View v = inflater.inflate(R.layout.fragment_image_view, container, false);
        location = getArguments() != null ? getArguments().getString("LOC") : null;

        ImageView imageView;
        imageView = v.findViewById(R.id.image);

        // clicks on the image are forwarded to the listener
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //sending the click to activity
                if (listener != null) {
                    listener.onPhotoClick();
                }
            }
        });

        if (!(getArguments().getString("absolutePath").equals(""))) {
            // The Media's signature becomes part of Glide's cache key. The image is decoded as
            // ARGB_8888, and both source and transformed data are cached on disk.
            RequestOptions options = new RequestOptions()
                    .signature(new Media(new File(getArguments().getString("absolutePath"))).getSignature())
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(imageView)
                    .load(Uri.fromFile(new File(getArguments().getString("absolutePath"))))
                    .apply(options)
                    .into(imageView);
        } else {
            Glide.with(imageView)
                    .load("")
                    .placeholder(R.drawable.ic_error_outline_black_24dp)
                    .into(imageView);
        }

        return v;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // isHidden tracks which state the last tap set, so taps alternate between fullscreen and
        // visible system UI.
        if (!isHidden) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            isHidden = true;
        } else {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            isHidden = false;
        }
    }

    public interface ImageViewListener {
        void onPhotoClick();
    }
}
