/*
 * Shows one image, given by its file path, and lets a seek bar fade it. newInstance stores the
 * path in the arguments bundle, and onCreateView reads it back from there. onCreateView first
 * inflates the layout and binds the image and seek bar through initView. It then loads the path
 * into the image with Glide and ties each seek bar change to the image's alpha. initView has to
 * run first, because the load and the listener both use the fields it sets.
 */
package com.drarovia.gallery.adapters.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drarovia.gallery.R;

public class ImageViewerFragment extends Fragment {

    private ImageView effects;
    private View rootview;
    private SeekBar seekBar;
    private static Activity mActivity;

    /**
     * Keeps the activity in a static field shared by every instance. The image load does not use
     * it but this fragment, which a framework restore also gives a live host. The path goes into
     * the arguments bundle.
     */
    public static ImageViewerFragment newInstance(Activity activity, String path) {
        mActivity = activity;
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString("absolutePath", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.effect_view, container, false);
        initView(rootview);
        // HIGH priority asks Glide to serve this load ahead of others, and DiskCacheStrategy.ALL
        // keeps both the source and the decoded result on disk, so swiping back to a page can
        // reuse them.
        RequestOptions options = new RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);

        // Passing the fragment ties the request to its lifecycle, so Glide pauses or clears the
        // load along with the fragment.
        Glide.with(this)
                .load(getArguments().getString("absolutePath"))
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(effects);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The progress is divided by 10 to give the alpha, so progress 5 gives 0.5 and
                // progress 10 gives fully opaque.
                effects.setAlpha(seekBar.getProgress() / 10f);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootview;
    }

    /**
     * Looks up views in the inflated layout rather than the fragment, because getView is still
     * null while onCreateView runs.
     */
    private void initView(View view) {
        effects = view.findViewById(R.id.effects);
        seekBar = view.findViewById(R.id.seekbar);
    }
}
