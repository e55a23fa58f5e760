/*
 * Shows a picture next to an enhanced version of it and writes the enhanced bitmap to a new file
 * beside the source. onCreateView reads the path that newInstance stored, decodes it, shows it at
 * once and starts the enhancement through the host ScanActivity on a background thread. The result
 * is kept in the shared transformed field. Holding a finger on the frame shows the original until
 * release. Both save buttons start SaveImageAsync, which writes a JPEG, has the media scanner
 * index it, then goes back.
 */
package com.scanlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AutoEnhanceFragment extends Fragment implements View.OnTouchListener {

    private View view;
    private RelativeLayout parentLayout, originalLayout, editedLayout;
    private LinearLayout bottomRoot;
    private Button cancel, replace, saveCopy;
    private FrameLayout frame;
    private ImageView originalImage, enhancedImage;
    private ProgressBar progressBar;
    private String path;
    /**
     * Stays null until the background work or its out-of-memory fallback sets it; the save buttons
     * test it before saving.
     */
    private Bitmap transformed;

    private IScanner scanner;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without IScanner fails here, at attach time.
        if (!(activity instanceof IScanner)) {
            throw new ClassCastException("Activity must implement IScanner");
        }
        scanner = (IScanner) activity;
    }

    /**
     * The path travels in the arguments Bundle under the key "path", which onCreateView reads
     * back, so it survives the fragment being re-created.
     */
    public static AutoEnhanceFragment newInstance(String imagePath) {

        AutoEnhanceFragment fragment = new AutoEnhanceFragment();

        Bundle args = new Bundle();

        args.putString("path", imagePath);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        view = inflater.inflate(R.layout.layout_auto_enhance_fragment, null);

        initView(view);

        path = getArguments().getString("path");

        // Decoded on the main thread before the work starts; this one bitmap is both the original
        // shown and the out-of-memory fallback.
        final Bitmap bitmap = getBitmaps(path);
        // Held here: once the screen is left, getActivity gives null to the work below.
        final ScanActivity activity = (ScanActivity) getActivity();

        // The lambda runs on AsyncTask's shared serial executor, so every view change inside it is
        // posted with runOnUiThread.
        AsyncTask.execute(() -> {
            try {

                transformed = activity.getMagicColorBitmap(bitmap);

            } catch (OutOfMemoryError e) {

                // Fall back to the original bitmap when enhancement runs out of memory
                activity.runOnUiThread(() -> {

                    transformed = bitmap;
                    enhancedImage.setImageBitmap(bitmap);
                    e.printStackTrace();

                });
            }

            // Also reached after the catch. Runnables posted from one thread run in order, so
            // after an out-of-memory error this one runs after the fallback and shows the same
            // bitmap.
            activity.runOnUiThread(() -> enhancedImage.setImageBitmap(transformed));

        });
        originalImage.setImageBitmap(bitmap);

        // Both buttons write a new timestamp-prefixed file, so the source file at path is left in
        // place. Before the enhancement has finished there is nothing to save, and a tap does nothing.
        saveCopy.setOnClickListener(view -> {
            if (transformed != null) new SaveImageAsync(getActivity(), transformed, path).execute();
        });
        replace.setOnClickListener(view -> {
            if (transformed != null) new SaveImageAsync(getActivity(), transformed, path).execute();
        });
        cancel.setOnClickListener(view -> getActivity().onBackPressed());
        // Touches on the frame go to onTouch below.
        frame.setOnTouchListener(this);

        return view;
    }

    /**
     * Size is measured in whole kilobytes: a 3,000,000-byte file gives 2929 KB, above 2048, so
     * width and height are quartered (1/16 of the pixels). A file of up to 2,098,175 bytes still
     * gives 2048 and is read at full size. A missing file has length 0 and decodeFile returns
     * null.
     */
    public Bitmap getBitmaps(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Downsample files larger than 2 MB
        if ((new File(path).length() / 1024) > 2048) {

            options.inSampleSize = 4;
        }

        return BitmapFactory.decodeFile(path, options);

    }

    private void initView(View view) {
        parentLayout = view.findViewById(R.id.parent_layout);
        originalLayout = view.findViewById(R.id.original_layout);
        originalImage = view.findViewById(R.id.original_images);
        editedLayout = view.findViewById(R.id.edited_layout);
        enhancedImage = view.findViewById(R.id.enhanced_images);
        frame = view.findViewById(R.id.frame);
        bottomRoot = view.findViewById(R.id.bottom_root);
        cancel = view.findViewById(R.id.cancel);
        replace = view.findViewById(R.id.replace);
        saveCopy = view.findViewById(R.id.save_copy);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    /**
     * Masking drops the pointer-index bits so multi-touch events still match DOWN and UP; other
     * actions leave every visibility as it is.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Show the original image while pressed, the enhanced one when released
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (editedLayout.getVisibility() == View.VISIBLE) {
                    editedLayout.setVisibility(View.GONE);
                }
                if (bottomRoot.getVisibility() == View.VISIBLE) {
                    bottomRoot.setVisibility(View.GONE);
                }
                if (saveCopy.getVisibility() == View.VISIBLE) {
                    saveCopy.setVisibility(View.GONE);
                }
                if (originalLayout.getVisibility() == View.GONE) {
                    originalLayout.setVisibility(View.VISIBLE);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (originalLayout.getVisibility() == View.VISIBLE) {
                    originalLayout.setVisibility(View.GONE);
                }
                if (editedLayout.getVisibility() == View.GONE) {
                    editedLayout.setVisibility(View.VISIBLE);
                }
                if (bottomRoot.getVisibility() == View.GONE) {
                    bottomRoot.setVisibility(View.VISIBLE);
                }
                if (saveCopy.getVisibility() == View.GONE) {
                    saveCopy.setVisibility(View.VISIBLE);
                }
                break;
        }
        frame.invalidate();
        // Consuming the event is what keeps the ACTION_UP coming to this listener after the
        // ACTION_DOWN.
        return true;
    }

    /**
     * Inner class so it can reach progressBar. Its path field starts as the source path and is
     * overwritten with the saved file's path, or with "" on failure; onPostExecute reads that
     * field rather than the task's result.
     */
    public class SaveImageAsync extends AsyncTask<String, String, String> {

        private Bitmap mBitmap;
        private Context mContext;
        private String path = "";

        /**
         * The context is cast to Activity in onPostExecute, so it must be an Activity.
         */
        public SaveImageAsync(Context mContext, Bitmap mBitmap, String path) {

            this.mContext = mContext;
            this.mBitmap = mBitmap;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground, so the bar is visible
            // for the whole write.
            if (progressBar.getVisibility() == View.GONE) {

                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole image is compressed into memory at JPEG quality 100 before any file is
            // opened; the bytes are then copied out in 128-byte chunks.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            byte[] array = out.toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(array);
            // Save next to the original, prefixed with a timestamp
            File file = new File(new File(path).getParentFile().getAbsolutePath(), System.currentTimeMillis() + "_" + new File(path).getName());
            // try-with-resources closes the stream before either catch block runs.
            try (OutputStream fOut = new FileOutputStream(file)) {

                int length;
                byte[] bytes = new byte[128];
                length = array.length;

                // read returns -1 once the array is used up, which ends the loop.
                while ((length = in.read(bytes)) > 0) {

                    fOut.write(bytes, 0, length);
                }

                // The returned String is always null; success is carried in this field instead.
                path = file.getAbsolutePath() != null ? file.getAbsolutePath() : "";

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file could not be opened there is nothing to remove, so only the path is
                // cleared.
                path = "";
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was saved: the partial file goes, and onPostExecute does not go back.
                path = "";
                file.delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread after doInBackground.
            if (!path.equals("")) {

                if (progressBar.getVisibility() == View.VISIBLE) {

                    progressBar.setVisibility(View.GONE);
                }
                // Set only after a successful write.
                ScanConstants.isRefresh = true;

                // Navigation back waits for the scan callback so the new file is indexed before
                // leaving; the callback comes on the scanner's thread, so going back is posted to
                // the main thread. The activity is the one the save began in: getActivity gives
                // null once the screen is left.
                MediaScannerConnection.scanFile(mContext, new String[]{path}, null,
                        (path, uri) -> {

                            ((Activity) mContext).runOnUiThread(() -> ((Activity) mContext).onBackPressed());

                        });

            } else {
                // On failure the screen stays open and transformed is still set, so either button
                // can be tapped again.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
