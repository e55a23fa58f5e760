/*
 * Computes per-item offsets for a RecyclerView so items sit one full space from the outer edges
 * and from each other. Columns come from the grid's span data, or from position modulo spanCount
 * outside a GridLayoutManager. One field keeps state across calls to mark where the first row
 * ends.
 */
package com.drarovia.gallery.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Set uniform spacing between all items on a RecyclerView - supports GridLayoutManager
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    /**
     * Position of the item that closes the first row; stays -1 until an item whose span ends
     * exactly at spanCount is measured, and is never reset afterwards.
     */
    private int lastItemInFirstLane = -1;

    public SpacesItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    public SpacesItemDecoration(int space) {
        this(space, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutParams rvLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = rvLayoutParams.getViewPosition();
        int spanSize = 1;
        int spanIndex;

        if (rvLayoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams glayoutParams = (GridLayoutManager.LayoutParams) rvLayoutParams;
            spanSize = glayoutParams.getSpanSize();
            spanIndex = glayoutParams.getSpanIndex();
        } else {
            spanIndex = position % spanCount;
        }

        // Span data not yet assigned leaves every offset at zero.
        if (spanSize < 1 || spanIndex < 0) {
            return;
        }

        // add horizontal spacing
        if (spanSize == spanCount) {
            outRect.left = outRect.right = space;
        } else {
            // Outer sides get a full space and inner sides half, so neighbours add up to one
            // space: with space 10 and spanCount 3, left/right are 10/5, 5/5 and 5/10. The zero
            // checks rely on RecyclerView clearing outRect before this call.
            if (spanIndex == 0) {
                outRect.left = space;
            }
            if (spanIndex == spanCount - 1) {
                outRect.right = space;
            }

            if (outRect.left == 0) {
                outRect.left = space / 2;
            }
            if (outRect.right == 0) {
                outRect.right = space / 2;
            }
        }

        // add vertical spacing
        if (position < spanCount && spanSize <= spanCount) {

            // With spanCount 3 and single spans, positions 0 and 1 keep the field at -1 and
            // position 2 (2 + 1 == 3) sets it to 2; all three get a top space.
            if (lastItemInFirstLane < 0) {
                lastItemInFirstLane = position + spanSize != spanCount ? lastItemInFirstLane : position;
                outRect.top = space;
            } else if (position <= lastItemInFirstLane) {
                outRect.top = space;
            }
        }
        outRect.bottom = space;
    }
}
