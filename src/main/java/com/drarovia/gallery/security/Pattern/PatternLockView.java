/*
 * Draws a square grid of dots and records the order in which one finger passes over them. Touch
 * events go through addHit, which finds the dot near a point with dotAt. It appends any unused dot
 * straight between the last dot and the new one, then the new dot itself. addDot marks the dot in
 * the selected array, appends it to pattern and starts animators that write into the dotSizes and
 * lineProgress arrays read by onDraw. Listeners are told when a pattern starts, grows, completes
 * on finger lift and is cleared; a completed pattern stays until the next touch or clearPattern.
 */
package com.drarovia.gallery.security.Pattern;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.drarovia.gallery.security.Pattern.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of dots (3x3 by default) on which the user draws a pattern with one finger.
 * Every dot passed over is added once; a dot lying exactly between the last dot and the new one
 * is added on the way. Lifting the finger completes the pattern, which stays on screen until
 * {@link #clearPattern()}.
 */
public class PatternLockView extends View {

    /**
     * onMeasure uses these only while aspect ratio is enabled.
     */
    public static final int ASPECT_RATIO_SQUARE = 0;
    public static final int ASPECT_RATIO_WIDTH_BIAS = 1;
    public static final int ASPECT_RATIO_HEIGHT_BIAS = 2;

    /**
     * onDraw uses the wrong colour only for WRONG and the correct colour for any other value.
     * clearPattern sets the mode back to CORRECT.
     */
    public static final int CORRECT = 0;
    public static final int WRONG = 2;

    // Part of a cell around a dot's centre that counts as touching the dot.
    private static final float HIT_FACTOR = 0.3f;

    /**
     * One cell of the grid. buildGrid makes one per cell, and pattern and the lists given to
     * listeners hold these same instances.
     */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Side length of the grid. setDotCount rebuilds every per-dot array to this size.
     */
    private int dotCount = 3;
    private Dot[][] dots;
    /**
     * Marks dots already in pattern. addHit refuses them, so each dot enters pattern at most once.
     */
    private boolean[][] selected;
    /**
     * Current drawn diameter of each dot, driven by the grow animation while the dot is selected.
     */
    private float[][] dotSizes;
    /**
     * For each dot, how much of the segment leading into it is drawn, from 0 to 1.
     */
    private float[][] lineProgress;
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();

    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled;
    private int aspectRatio = ASPECT_RATIO_SQUARE;
    private int viewMode = CORRECT;
    private int dotAnimationDuration = 150;
    private int pathEndAnimationDuration = 100;
    private int normalStateColor = Color.BLACK;
    private int correctStateColor = Color.BLACK;
    private int wrongStateColor = Color.RED;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    /**
     * True from the first dot hit until the finger lifts or the pattern is cleared. While it is
     * true, onDraw draws the loose line to the finger.
     */
    private boolean patternInProgress;
    private float touchX, touchY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotNormalSize = dp(10);
        dotSelectedSize = dp(24);
        pathWidth = dp(3);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        buildGrid();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Replaces all arrays, which drops any current pattern without calling onCleared. At
     * construction every size starts at dotNormalSize.
     */
    private void buildGrid() {
        dots = new Dot[dotCount][dotCount];
        selected = new boolean[dotCount][dotCount];
        dotSizes = new float[dotCount][dotCount];
        lineProgress = new float[dotCount][dotCount];
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                dots[row][column] = new Dot(row, column);
                dotSizes[row][column] = dotNormalSize;
            }
        }
        pattern.clear();
        patternInProgress = false;
    }

    // ---- setters used by the lock screens ----

    public void setDotCount(int dotCount) {
        // The dot count is not checked here. The rebuild discards the drawn pattern without
        // telling the listeners.
        this.dotCount = dotCount;
        buildGrid();
        requestLayout();
        invalidate();
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
        // Only unselected dots take the new size at once. Selected dots keep their animated size
        // until cleared.
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                if (!selected[row][column]) {
                    dotSizes[row][column] = dotNormalSize;
                }
            }
        }
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        // Affects only dots added afterwards, because addDot reads the size when it starts the
        // grow animation.
        this.dotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        // Like the path duration below, this is read by addDot, so it applies to later dots only.
        this.dotAnimationDuration = dotAnimationDuration;
    }

    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        this.pathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setNormalStateColor(int normalStateColor) {
        this.normalStateColor = normalStateColor;
        invalidate();
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    public void setWrongStateColor(int wrongStateColor) {
        this.wrongStateColor = wrongStateColor;
        invalidate();
    }

    /**
     * In stealth mode neither the path nor the selected dots are shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the drawn pattern and tells the listeners.
     */
    public void clearPattern() {
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                selected[row][column] = false;
                dotSizes[row][column] = dotNormalSize;
                lineProgress[row][column] = 0f;
            }
        }
        pattern.clear();
        patternInProgress = false;
        viewMode = CORRECT;
        invalidate();
        // Iterating a copy lets a listener add listeners during the callback.
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    // ---- size ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width bias keeps the measured width and limits height to it. Height bias keeps the
        // height and limits width to it. Square uses the smaller side for both: for example,
        // 1080x1500 becomes 1080x1080.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (aspectRatio) {
            case ASPECT_RATIO_WIDTH_BIAS:
                height = Math.min(width, height);
                break;
            case ASPECT_RATIO_HEIGHT_BIAS:
                width = Math.min(width, height);
                break;
            default:
                width = height = Math.min(width, height);
                break;
        }
        setMeasuredDimension(width, height);
    }

    // The dots sit in a square centred in the view, one per cell.
    private float cellSize() {
        // For 900x1200px of content and 3 dots, each cell is 300px. gridTop then adds (1200 - 900)
        // / 2 = 150px to the top padding, centring the grid.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / dotCount;
    }

    private float gridLeft() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (width - cellSize() * dotCount) / 2f;
    }

    private float gridTop() {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - cellSize() * dotCount) / 2f;
    }

    private float centerX(Dot dot) {
        return gridLeft() + cellSize() * dot.column + cellSize() / 2f;
    }

    private float centerY(Dot dot) {
        return gridTop() + cellSize() * dot.row + cellSize() / 2f;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path and the selected dots share one colour, chosen by the view mode.
        int stateColor = viewMode == WRONG ? wrongStateColor : correctStateColor;

        if (!inStealthMode && !pattern.isEmpty()) {
            pathPaint.setColor(stateColor);
            pathPaint.setStrokeWidth(pathWidth);
            Dot previous = null;
            for (Dot dot : pattern) {
                if (previous != null) {
                    // Each segment is drawn up to the fraction stored on its destination dot. At
                    // 0.5 the line stops halfway between the two dots.
                    float progress = lineProgress[dot.row][dot.column];
                    float startX = centerX(previous);
                    float startY = centerY(previous);
                    canvas.drawLine(startX, startY,
                            startX + (centerX(dot) - startX) * progress,
                            startY + (centerY(dot) - startY) * progress, pathPaint);
                }
                previous = dot;
            }
            // The loose end follows the finger once the last segment has reached its dot.
            if (patternInProgress && lineProgress[previous.row][previous.column] >= 1f) {
                canvas.drawLine(centerX(previous), centerY(previous), touchX, touchY, pathPaint);
            }
        }

        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                Dot dot = dots[row][column];
                // Stealth mode draws selected dots like unselected ones, in the normal colour and
                // size, so the pattern leaves no mark.
                boolean shown = selected[row][column] && !inStealthMode;
                dotPaint.setColor(shown ? stateColor : normalStateColor);
                float size = shown ? dotSizes[row][column] : dotNormalSize;
                canvas.drawCircle(centerX(dot), centerY(dot), size / 2f, dotPaint);
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When input is off or the view is disabled, the method returns false so the gesture can
        // go to other views.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancelling in mid-drawing clears the pattern and calls onCleared. A pattern
                // already completed is left as it is.
                if (patternInProgress) {
                    clearPattern();
                }
                return true;
        }
        return false;
    }

    private void handleDown(MotionEvent event) {
        // A new touch first clears any earlier pattern, which calls onCleared.
        if (!pattern.isEmpty()) {
            clearPattern();
        }
        // Keeps a scrolling parent (the main ViewPager) from taking over the drawing gesture.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        touchX = event.getX();
        touchY = event.getY();
        // A touch that starts between dots does not start a pattern. handleMove starts it when the
        // finger reaches a dot.
        if (addHit(touchX, touchY)) {
            patternInProgress = true;
            notifyStarted();
            notifyProgress();
        }
        invalidate();
    }

    private void handleMove(MotionEvent event) {
        int historySize = event.getHistorySize();
        // Also checks the batched points between two events, so a fast swipe does not skip the
        // dots it crossed. The last pass, at index historySize, uses the current point.
        for (int i = 0; i <= historySize; i++) {
            float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            if (addHit(x, y)) {
                if (!patternInProgress) {
                    patternInProgress = true;
                    notifyStarted();
                }
                notifyProgress();
            }
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
    }

    private void handleUp() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        // Lifting without any dot reports nothing. Otherwise each listener gets its own copy of
        // the finished list.
        if (!pattern.isEmpty()) {
            patternInProgress = false;
            invalidate();
            List<Dot> finished = new ArrayList<>(pattern);
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                listener.onComplete(new ArrayList<>(finished));
            }
        }
    }

    /**
     * Adds the dot under (x, y), if any and not yet used, together with any unused dot lying
     * straight between it and the last dot. Returns whether a dot was added.
     */
    private boolean addHit(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || selected[dot.row][dot.column]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            int rowStep = dot.row - last.row;
            int columnStep = dot.column - last.column;
            // The gcd counts the grid steps between the two dots. From (0,0) to (2,2) it is 2, so
            // (1,1) is added. From (0,0) to (2,1) it is 1, so nothing lies between. On a 4x4 grid,
            // (0,0) to (0,3) gives 3 and adds (0,1) and (0,2). The divisions below are exact
            // because steps divides both deltas.
            int steps = gcd(Math.abs(rowStep), Math.abs(columnStep));
            for (int s = 1; s < steps; s++) {
                Dot between = dots[last.row + rowStep / steps * s][last.column + columnStep / steps * s];
                // A dot in between that is already used is passed over and not added again.
                if (!selected[between.row][between.column]) {
                    addDot(between);
                }
            }
        }
        addDot(dot);
        return true;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    private Dot dotAt(float x, float y) {
        float cell = cellSize();
        // Before layout the view has no size, so no dot can be hit.
        if (cell <= 0) {
            return null;
        }
        // Math.floor keeps points left of or above the grid negative, so the range check below
        // rejects them. A plain cast would turn -0.5 into 0.
        int column = (int) Math.floor((x - gridLeft()) / cell);
        int row = (int) Math.floor((y - gridTop()) / cell);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return null;
        }
        Dot dot = dots[row][column];
        float dx = x - centerX(dot);
        float dy = y - centerY(dot);
        // Only a circle of 0.3 of a cell around the centre counts. For a 300px cell that is 90px,
        // so the corners of a cell select nothing.
        float radius = cell * HIT_FACTOR;
        return dx * dx + dy * dy <= radius * radius ? dot : null;
    }

    private void addDot(final Dot dot) {
        // The selection flag is set first because both animators below write only while it stays
        // true.
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            // The flags make the vibration happen even when the view or system setting turns
            // haptic feedback off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        // The dot grows from its normal to its selected size.
        ValueAnimator grow = ValueAnimator.ofFloat(dotNormalSize, dotSelectedSize);
        grow.setDuration(dotAnimationDuration);
        grow.addUpdateListener(animation -> {
            // After clearPattern the flag is false, so an animator still running stops overwriting
            // the reset size.
            if (selected[dot.row][dot.column]) {
                dotSizes[dot.row][dot.column] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The size starts at the normal value until the first animation frame arrives.
        dotSizes[dot.row][dot.column] = dotNormalSize;
        grow.start();

        // The path end slides from the previous dot into this one.
        if (pattern.size() > 1) {
            lineProgress[dot.row][dot.column] = 0f;
            ValueAnimator slide = ValueAnimator.ofFloat(0f, 1f);
            slide.setDuration(pathEndAnimationDuration);
            slide.addUpdateListener(animation -> {
                if (selected[dot.row][dot.column]) {
                    lineProgress[dot.row][dot.column] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            slide.start();
        } else {
            lineProgress[dot.row][dot.column] = 1f;
        }
    }

    private void notifyStarted() {
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onStarted();
        }
    }

    /**
     * Each listener gets a fresh copy of the pattern so far.
     */
    private void notifyProgress() {
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(new ArrayList<>(pattern));
        }
    }
}
