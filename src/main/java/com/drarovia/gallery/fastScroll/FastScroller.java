package com.drarovia.gallery.fastScroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.R;
import com.drarovia.gallery.fastScroll.viewprovider.ViewBehavior;

/**
 * A handle along the right edge of a RecyclerView. It follows the list while the list scrolls, and
 * dragging it scrolls the list to the same proportion. Touches that miss the handle pass through to
 * the views below. The handle is shown only when the list is longer than the screen; it is dimmed
 * while idle and fully opaque while the list scrolls or the handle is held.
 */
public class FastScroller extends LinearLayout {

    private static final float IDLE_ALPHA = 0.4f;
    private static final long FADE_DELAY = 1000;

    private RecyclerView recyclerView;
    private View handle;
    private final ViewBehavior handleBehavior = new HandleBehavior();
    private boolean grabbed;
    private boolean scrolling;
    /**
     * Distance from the handle's top to the finger, kept while dragging so the handle does not jump
     * under the finger.
     */
    private float dragOffset;

    public FastScroller(Context context) {
        super(context);
        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        int touchWidth = getResources().getDimensionPixelSize(R.dimen.fastscroll_handle_width);
        int barWidth = getResources().getDimensionPixelSize(R.dimen.fastscroll_handle_bar_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fastscroll_handle_height);

        // The visible bar is thin, but the whole handle width takes the touch.
        GradientDrawable bar = new GradientDrawable();
        bar.setShape(GradientDrawable.RECTANGLE);
        bar.setCornerRadius(barWidth / 2f);
        bar.setColor(ContextCompat.getColor(context, R.color.fastscroll_handle));

        handle = new View(context);
        handle.setBackground(new InsetDrawable(bar, Math.max(0, touchWidth - barWidth), 0, 0, 0));
        handle.setAlpha(IDLE_ALPHA);
        handle.setVisibility(INVISIBLE);
        addView(handle, new LayoutParams(touchWidth, height));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Also called with 0, 0 after a layout that changed the content, which keeps the
                // handle in step when items are loaded or removed.
                if (!grabbed) {
                    updateHandlePosition();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (!scrolling) {
                        scrolling = true;
                        handleBehavior.onScrollStarted();
                    }
                } else if (scrolling) {
                    scrolling = false;
                    handleBehavior.onScrollFinished();
                }
            }
        });
        post(this::updateHandlePosition);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::updateHandlePosition);
    }

    /**
     * Places the handle at the list's scroll proportion: at the top for the first row, at the
     * bottom when the list is scrolled to the end.
     */
    private void updateHandlePosition() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        if (range <= extent || getTrackLength() <= 0) {
            handle.setVisibility(INVISIBLE);
            return;
        }
        handle.setVisibility(VISIBLE);
        float proportion = recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        setHandleOffset(proportion * getTrackLength());
    }

    private int getTrackLength() {
        return getHeight() - getPaddingTop() - getPaddingBottom() - handle.getHeight();
    }

    private void setHandleOffset(float offset) {
        handle.setTranslationY(Math.max(0, Math.min(offset, getTrackLength())));
    }

    private boolean isOnHandle(MotionEvent event) {
        return event.getX() >= handle.getX() && event.getX() <= handle.getX() + handle.getWidth()
                && event.getY() >= handle.getY() && event.getY() <= handle.getY() + handle.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (recyclerView == null || handle.getVisibility() != VISIBLE || !isOnHandle(event)) {
                    // Not ours: the list below gets the gesture.
                    return false;
                }
                grabbed = true;
                dragOffset = event.getY() - handle.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                handleBehavior.onHandleGrabbed();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!grabbed) {
                    return false;
                }
                float offset = event.getY() - dragOffset - getPaddingTop();
                setHandleOffset(offset);
                scrollListTo(handle.getTranslationY() / getTrackLength());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!grabbed) {
                    return false;
                }
                grabbed = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                handleBehavior.onHandleReleased();
                return true;
            default:
                return grabbed;
        }
    }

    /**
     * Proportion 0 shows the first row at the top, 1 the last row.
     */
    private void scrollListTo(float proportion) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int position = Math.round(proportion * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Brightens the handle while the list moves or the handle is held, and dims it again a moment
     * after both have stopped.
     */
    private class HandleBehavior implements ViewBehavior {

        @Override
        public void onHandleGrabbed() {
            show();
        }

        @Override
        public void onHandleReleased() {
            if (!scrolling) {
                dim();
            }
        }

        @Override
        public void onScrollStarted() {
            show();
        }

        @Override
        public void onScrollFinished() {
            if (!grabbed) {
                dim();
            }
        }

        private void show() {
            handle.animate().cancel();
            handle.setAlpha(1f);
        }

        private void dim() {
            handle.animate().alpha(IDLE_ALPHA).setStartDelay(FADE_DELAY).setDuration(200).start();
        }
    }
}
