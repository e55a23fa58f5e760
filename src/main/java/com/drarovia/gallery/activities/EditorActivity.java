/*
 * Lets the user crop a picture file and save the result as a new file. onCreate decodes the
 * picture through loadBitmap, hands it to CropView and wires the two buttons. CropView keeps the
 * bitmap, where it is drawn and the crop frame, and turns touches into moves and resizes of that
 * frame. save asks CropView for the bitmap region under the frame, picks a format and a free file
 * name, writes the file and tells the media scanner about it. CropView lays out only once it has
 * both a bitmap and a non-zero size, so setImageBitmap and onSizeChanged may come in either order.
 */
package com.drarovia.gallery.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovia.gallery.R;
import com.drarovia.gallery.fragments.PhotoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen for the picture whose absolute path comes in the "EDIT_URI" extra. The user drags
 * the crop frame (inside) or its corners; Save writes the cropped copy beside the original as
 * name_crop.ext and closes the screen. The original file is left as it is.
 */
public class EditorActivity extends AppCompatActivity {

    // Longest side the picture is decoded at; larger pictures are sampled down.
    private static final int MAX_SIDE = 4096;

    /**
     * Absolute path from the intent; save takes the output folder and base name from it.
     */
    private String path;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        path = getIntent().getStringExtra("EDIT_URI");

        cropView = findViewById(R.id.crop_view);
        // loadBitmap returns null when the file cannot be decoded; CropView then draws nothing and
        // ignores touches.
        cropView.setImageBitmap(loadBitmap(path));

        findViewById(R.id.editor_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.editor_save).setOnClickListener(v -> save());
    }

    /**
     * Decodes the picture upright (the EXIF orientation is applied), sampled down by powers of
     * two until it fits in MAX_SIDE.
     */
    private static Bitmap loadBitmap(String path) {
        // The first pass reads only the dimensions, without allocating pixels. Example: a
        // 9000×6000 picture fails at sampleSize 1 and 2 (4500 > 4096) and stops at 4, so it is
        // decoded at about 2250×1500.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // degrees stays 0 for normal orientation, for any other EXIF value and when the EXIF data
        // cannot be read.
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees != 0 && bitmap != null) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // distinct bitmap came back; otherwise the returned bitmap would be recycled too.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private void save() {
        Bitmap cropped = cropView.getCroppedBitmap();
        File original = new File(path);
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        // A name whose only dot is its first character, such as ".hidden", counts as having no
        // extension. Example: "IMG_1.PNG" gives base "IMG_1" and extension ".png".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot).toLowerCase() : "";

        // PNG and WebP keep their format; everything else is written as JPEG.
        Bitmap.CompressFormat format;
        if (extension.equals(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (extension.equals(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            format = Bitmap.CompressFormat.JPEG;
            // Unknown or missing extensions become .jpg so that the name matches the JPEG bytes
            // written.
            if (!extension.equals(".jpg") && !extension.equals(".jpeg")) {
                extension = ".jpg";
            }
        }

        // An earlier crop of the same picture is not overwritten.
        File target = new File(original.getParentFile(), base + "_crop" + extension);
        // Tries name_crop.ext, then name_crop_1.ext, name_crop_2.ext and so on until a name is
        // free.
        for (int i = 1; target.exists(); i++) {
            target = new File(original.getParentFile(), base + "_crop_" + i + extension);
        }

        try (FileOutputStream out = new FileOutputStream(target)) {
            // Quality 100 is the highest setting; PNG is lossless and ignores it.
            cropped.compress(format, 100, out);
        } catch (IOException e) {
            // On a write failure the screen stays open, so the user can try again.
            e.printStackTrace();
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Lets the media scanner index the new file. PhotoFragment.isRefresh is a static flag that
        // is read outside this class.
        MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
        PhotoFragment.isRefresh = true;
        Toast.makeText(this, getString(R.string.editor_saved, target.getName()), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Shows a bitmap fitted into the view with a crop frame over it. Dragging inside the frame
     * moves it, dragging near a corner resizes it; the frame never leaves the picture.
     */
    public static class CropView extends View {

        /**
         * Drag modes. modeAt picks one on ACTION_DOWN, and drag reads it for the rest of the
         * gesture.
         */
        private static final int NONE = 0;
        private static final int MOVE = 1;
        private static final int LEFT_TOP = 2;
        private static final int RIGHT_TOP = 3;
        private static final int LEFT_BOTTOM = 4;
        private static final int RIGHT_BOTTOM = 5;

        private Bitmap bitmap;
        /**
         * Maps bitmap pixels to view coordinates: scale first, then offset to the top-left corner
         * of imageRect.
         */
        private final Matrix matrix = new Matrix();
        // Where the picture is drawn, and the crop frame, both in view coordinates.
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        /**
         * View pixels per bitmap pixel; getCroppedBitmap divides by it to get back to bitmap
         * pixels.
         */
        private float scale = 1f;

        private int dragMode = NONE;
        private float lastX, lastY;

        /**
         * These are set once from dp values in the constructor, so they are in pixels for this
         * screen's density.
         */
        private final float touchRadius;
        private final float minSize;
        private final float handleRadius;

        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CropView(Context context) {
            this(context, null);
        }

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            touchRadius = dp(24);
            minSize = dp(48);
            handleRadius = dp(6);
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(dp(2));
            gridPaint.setColor(0x66FFFFFF);
            gridPaint.setStrokeWidth(dp(1));
            handlePaint.setColor(Color.WHITE);
        }

        private float dp(int value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // layoutImage returns early while the view has no size yet; onSizeChanged then does
            // the layout.
            layoutImage();
            invalidate();
        }

        /**
         * The part of the bitmap under the crop frame, at the bitmap's own resolution.
         */
        public Bitmap getCroppedBitmap() {
            // Example: scale 0.5, imageRect.left 40 and cropRect.left 100 give left = 60 / 0.5 =
            // 120 bitmap pixels. A bitmap must have been set before this is called.
            int left = Math.round((cropRect.left - imageRect.left) / scale);
            int top = Math.round((cropRect.top - imageRect.top) / scale);
            int width = Math.round(cropRect.width() / scale);
            int height = Math.round(cropRect.height() / scale);
            // Rounding can push the region one pixel past the bitmap's edge. These clamps keep it
            // inside the bitmap and at least 1×1, which createBitmap requires.
            left = Math.max(0, Math.min(left, bitmap.getWidth() - 1));
            top = Math.max(0, Math.min(top, bitmap.getHeight() - 1));
            width = Math.max(1, Math.min(width, bitmap.getWidth() - left));
            height = Math.max(1, Math.min(height, bitmap.getHeight() - top));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutImage();
        }

        // Fits the picture into the view, centred, and puts the frame 10% inside its edges.
        private void layoutImage() {
            // Example: a 1080×1920 view without padding and a 2000×1500 bitmap give scale
            // min(0.54, 1.28) = 0.54, a drawn size of 1080×810 placed at top (1920 − 810) / 2 =
            // 555, and a frame inset by 108 and 81.
            float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            if (bitmap == null || availableWidth <= 0 || availableHeight <= 0) {
                return;
            }
            scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
            float drawnWidth = bitmap.getWidth() * scale;
            float drawnHeight = bitmap.getHeight() * scale;
            float left = getPaddingLeft() + (availableWidth - drawnWidth) / 2f;
            float top = getPaddingTop() + (availableHeight - drawnHeight) / 2f;
            imageRect.set(left, top, left + drawnWidth, top + drawnHeight);
            matrix.setScale(scale, scale);
            matrix.postTranslate(left, top);
            // Every layout, including each size change, resets the frame, so the user's earlier
            // dragging is lost.
            cropRect.set(imageRect);
            cropRect.inset(drawnWidth * 0.1f, drawnHeight * 0.1f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);

            // Darken the picture outside the frame.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            // The top and bottom strips span the full picture width and the side strips only the
            // frame's height, so no area is darkened twice.
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);

            // Rule-of-thirds lines, the frame and its corner handles.
            for (int i = 1; i < 3; i++) {
                // i = 1 and i = 2 put lines at one third and two thirds of the frame's width and
                // height.
                float x = cropRect.left + cropRect.width() * i / 3f;
                float y = cropRect.top + cropRect.height() * i / 3f;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            canvas.drawRect(cropRect, framePaint);
            canvas.drawCircle(cropRect.left, cropRect.top, handleRadius, handlePaint);
            canvas.drawCircle(cropRect.right, cropRect.top, handleRadius, handlePaint);
            canvas.drawCircle(cropRect.left, cropRect.bottom, handleRadius, handlePaint);
            canvas.drawCircle(cropRect.right, cropRect.bottom, handleRadius, handlePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragMode = modeAt(x, y);
                    lastX = x;
                    lastY = y;
                    ViewParent parent = getParent();
                    if (dragMode != NONE && parent != null) {
                        // Stops a scrolling parent from taking over the gesture once a drag has
                        // started.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // A touch that hits neither a corner nor the frame returns false, so the rest
                    // of that gesture is not delivered to this view.
                    return dragMode != NONE;
                case MotionEvent.ACTION_MOVE:
                    // drag works on the movement since the previous event, so lastX and lastY must
                    // be updated after each call.
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragMode = NONE;
                    return true;
            }
            return false;
        }

        private int modeAt(float x, float y) {
            // Corners are checked before the inside, so a touch near a corner and inside the frame
            // resizes rather than moves. When corners overlap on a small frame, the first match in
            // this order wins.
            if (near(x, y, cropRect.left, cropRect.top)) {
                return LEFT_TOP;
            } else if (near(x, y, cropRect.right, cropRect.top)) {
                return RIGHT_TOP;
            } else if (near(x, y, cropRect.left, cropRect.bottom)) {
                return LEFT_BOTTOM;
            } else if (near(x, y, cropRect.right, cropRect.bottom)) {
                return RIGHT_BOTTOM;
            } else if (cropRect.contains(x, y)) {
                return MOVE;
            }
            return NONE;
        }

        private boolean near(float x, float y, float pointX, float pointY) {
            float dx = x - pointX;
            float dy = y - pointY;
            // Squared distances are compared, so no square root is needed.
            return dx * dx + dy * dy <= touchRadius * touchRadius;
        }

        private void drag(float dx, float dy) {
            // The frame never gets smaller than minSize (or the picture, if that is smaller).
            float minWidth = Math.min(minSize, imageRect.width());
            float minHeight = Math.min(minSize, imageRect.height());
            switch (dragMode) {
                case MOVE:
                    // Limits the shift so the frame stays inside the picture. Example: frame left
                    // 110, picture left 100 and dx −30 give clamp(−30, −10, …) = −10.
                    dx = clamp(dx, imageRect.left - cropRect.left, imageRect.right - cropRect.right);
                    dy = clamp(dy, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                    break;
                case LEFT_TOP:
                    // Each corner moves only its own two edges while the opposite edges stay put.
                    // A moved edge stops at the picture's edge, or at minWidth or minHeight from
                    // the opposite edge. Example: right 500 and minWidth 144 let left go no
                    // further than 356.
                    cropRect.left = clamp(cropRect.left + dx, imageRect.left, cropRect.right - minWidth);
                    cropRect.top = clamp(cropRect.top + dy, imageRect.top, cropRect.bottom - minHeight);
                    break;
                case RIGHT_TOP:
                    cropRect.right = clamp(cropRect.right + dx, cropRect.left + minWidth, imageRect.right);
                    cropRect.top = clamp(cropRect.top + dy, imageRect.top, cropRect.bottom - minHeight);
                    break;
                case LEFT_BOTTOM:
                    cropRect.left = clamp(cropRect.left + dx, imageRect.left, cropRect.right - minWidth);
                    cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minHeight, imageRect.bottom);
                    break;
                case RIGHT_BOTTOM:
                    cropRect.right = clamp(cropRect.right + dx, cropRect.left + minWidth, imageRect.right);
                    cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minHeight, imageRect.bottom);
                    break;
            }
        }

        private static float clamp(float value, float min, float max) {
            // When min exceeds max, min is returned.
            return Math.max(min, Math.min(value, max));
        }
    }
}
