/*
 * Image view that reuses its width constraint as its height constraint, so an exactly sized width
 * yields a square tile.
 */
package com.drarovia.gallery.utils.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImages extends AppCompatImageView {
    
    public SquareImages(Context context) {
        this(context, null);
    }

    public SquareImages(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // This size is replaced by super.onMeasure, which passes the width spec for both axes; for
        // example EXACTLY 320 ends as 320×320.
        setMeasuredDimension(width, width);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
