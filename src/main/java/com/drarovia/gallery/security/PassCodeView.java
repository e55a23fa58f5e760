/*
 * Draws a PIN pad and collects the digits tapped on it. The content area is split so that the top
 * fifth holds a centred row of dots, one per allowed digit, and the rest holds a 4-row by 3-column
 * keypad. keyAt maps a touch to an index into KEYS, and both drawing and touch use that same
 * geometry. A key counts only when the finger goes down and up on it. onKey then edits the typed
 * text, clears any error state first, and passes the whole text to the listener.
 */
package com.drarovia.gallery.security;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A PIN pad: a row of dots (one per digit, filled for each digit typed) above a keypad of
 * 1-9, 0 and delete. Every change of the typed text goes to the {@link TextChangeListener}.
 */
public class PassCodeView extends View {

    /**
     * Receives the whole typed text after each accepted tap. A digit tapped when the text is
     * already full is not reported, but a delete on empty text still reports an empty string.
     */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    // Keypad in reading order; the empty cell has no key.
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
    /**
     * Index of "DEL" in KEYS. onKey and drawKeys compare indexes, not labels, so this must move
     * with the array.
     */
    private static final int KEY_DELETE = 11;
    /**
     * COLUMNS times ROWS must equal KEYS.length (3 x 4 = 12), because keyAt and drawKeys turn a
     * cell into row * COLUMNS + column.
     */
    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    /**
     * Sets both how many dots are drawn and how many characters onKey accepts.
     */
    private int digitLength = 4;
    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private int keyTextColor = Color.BLACK;
    /**
     * Only onKey and reset change the typed text.
     */
    private final StringBuilder text = new StringBuilder();
    private boolean error;
    private TextChangeListener textChangeListener;
    /**
     * Index into KEYS of the key held since ACTION_DOWN, or -1 for none. drawKeys draws a
     * highlight circle behind it.
     */
    private int pressedKey = -1;

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path deletePath = new Path();
    /**
     * Diameter of each dot, and also the gap between neighbouring dots in drawDots.
     */
    private final int dotSize;
    private final int errorColor = Color.parseColor("#E53935");

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = dp(16);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        deletePaint.setStyle(Paint.Style.STROKE);
        deletePaint.setStrokeWidth(dp(2));
        deletePaint.setStrokeJoin(Paint.Join.ROUND);
        deletePaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(dp(2));
    }

    /**
     * Truncates to whole pixels. For example, 2dp at density 1.5 gives 3, and 16dp at density
     * 2.625 gives 42.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setEmptyDrawable(Drawable emptyDrawable) {
        this.emptyDrawable = emptyDrawable;
        invalidate();
    }

    public void setFilledDrawable(Drawable filledDrawable) {
        this.filledDrawable = filledDrawable;
        invalidate();
    }

    public void setDigitLength(int digitLength) {
        this.digitLength = digitLength;
        invalidate();
    }

    public void setKeyTextColor(int keyTextColor) {
        this.keyTextColor = keyTextColor;
        invalidate();
    }

    public void setOnTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Empties the typed text and leaves the error state, without calling the listener.
     */
    public void reset() {
        // The listener is not called, so a caller that resets the pad must update its own copy of
        // the text.
        text.setLength(0);
        error = false;
        invalidate();
    }

    /**
     * Shows the dots in the error colour; the next key press clears the typed text first.
     */
    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    // ---- size and geometry ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 280x360dp plus padding. resolveSize lets an EXACTLY spec replace this and an
        // AT_MOST spec cap it.
        int width = resolveSize(dp(280) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dp(360) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    // The top fifth holds the dots, the rest the keypad.
    private float dotsHeight() {
        // With 360px of content height, the dots get 72px and each of the four key rows also gets
        // 72px.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 5f;
    }

    private float keypadTop() {
        return getPaddingTop() + dotsHeight();
    }

    private float cellWidth() {
        return contentWidth() / COLUMNS;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingBottom() - keypadTop()) / ROWS;
    }

    private int keyAt(float x, float y) {
        // This guard is needed because the int casts below truncate toward zero. A touch slightly
        // above or left of the keypad would otherwise land in row or column 0.
        if (x < getPaddingLeft() || y < keypadTop()) {
            return -1;
        }
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - keypadTop()) / cellHeight());
        // Catches touches in the right or bottom padding. Example: cells of 100x72px with
        // keypadTop 72 and no padding. (250, 200) gives column 2, row 1, key 5, which is "6". (50,
        // 290) gives row 3, key 9, the empty cell, so -1.
        if (column >= COLUMNS || row >= ROWS) {
            return -1;
        }
        int key = row * COLUMNS + column;
        return KEYS[key].isEmpty() ? -1 : key;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDots(canvas);
        drawKeys(canvas);
    }

    private void drawDots(Canvas canvas) {
        // For 4 digits and a 42px dot, the row is 4 * 42 + 3 * 42 = 294px wide and is centred in
        // the content width.
        int gap = dotSize;
        float rowWidth = digitLength * dotSize + (digitLength - 1) * gap;
        float left = getPaddingLeft() + (contentWidth() - rowWidth) / 2f;
        float top = getPaddingTop() + (dotsHeight() - dotSize) / 2f;
        for (int i = 0; i < digitLength; i++) {
            int x = (int) (left + i * (dotSize + gap));
            int y = (int) top;
            boolean filled = i < text.length();
            Drawable drawable = filled ? filledDrawable : emptyDrawable;
            // The error state always draws plain circles in the error colour, ignoring the
            // drawables. A missing drawable falls back to a circle in the key colour, filled for
            // typed digits and stroked for empty ones.
            if (error || drawable == null) {
                dotPaint.setColor(error ? errorColor : keyTextColor);
                dotPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
                // Taking the stroke width off the radius keeps the outline inside the dotSize box.
                canvas.drawCircle(x + dotSize / 2f, y + dotSize / 2f, dotSize / 2f - dotPaint.getStrokeWidth(), dotPaint);
            } else {
                drawable.setBounds(x, y, x + dotSize, y + dotSize);
                drawable.draw(canvas);
            }
        }
    }

    private void drawKeys(Canvas canvas) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        // The smaller cell side scales the digit text, the press highlight and the delete sign, so
        // they fit in non-square cells.
        float size = Math.min(cellWidth, cellHeight);
        keyPaint.setColor(keyTextColor);
        keyPaint.setTextSize(size * 0.4f);
        pressedPaint.setColor(keyTextColor);
        // setAlpha must follow setColor, because setColor also replaces the alpha with the
        // colour's own.
        pressedPaint.setAlpha(0x22);
        deletePaint.setColor(keyTextColor);

        for (int key = 0; key < KEYS.length; key++) {
            if (KEYS[key].isEmpty()) {
                continue;
            }
            // Column comes from key % COLUMNS and row from key / COLUMNS. For example, key 10
            // ("0") sits in column 1 of row 3.
            float centerX = getPaddingLeft() + cellWidth * (key % COLUMNS) + cellWidth / 2f;
            float centerY = keypadTop() + cellHeight * (key / COLUMNS) + cellHeight / 2f;
            if (key == pressedKey) {
                canvas.drawCircle(centerX, centerY, size * 0.4f, pressedPaint);
            }
            if (key == KEY_DELETE) {
                drawDeleteKey(canvas, centerX, centerY, size * 0.18f);
            } else {
                // Ascent is negative, so subtracting half of descent plus ascent centres the
                // glyphs vertically on centerY.
                float baseline = centerY - (keyPaint.descent() + keyPaint.ascent()) / 2f;
                canvas.drawText(KEYS[key], centerX, baseline, keyPaint);
            }
        }
    }

    // A backspace sign: a box pointing left with a cross inside.
    private void drawDeleteKey(Canvas canvas, float centerX, float centerY, float half) {
        // The outline runs from a point 2 * half left of centre to 1.5 * half right of it. The
        // cross sits a quarter of half right of centre, inside the box.
        deletePath.reset();
        deletePath.moveTo(centerX - half * 2f, centerY);
        deletePath.lineTo(centerX - half, centerY - half);
        deletePath.lineTo(centerX + half * 1.5f, centerY - half);
        deletePath.lineTo(centerX + half * 1.5f, centerY + half);
        deletePath.lineTo(centerX - half, centerY + half);
        deletePath.close();
        canvas.drawPath(deletePath, deletePaint);
        float cross = half * 0.45f;
        float crossX = centerX + half * 0.25f;
        canvas.drawLine(crossX - cross, centerY - cross, crossX + cross, centerY + cross, deletePaint);
        canvas.drawLine(crossX - cross, centerY + cross, crossX + cross, centerY - cross, deletePaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad returns false, so the touch goes to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch starting outside any key stores -1, so its ACTION_UP can never fire a
                // key.
                pressedKey = keyAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed key drops it for good; sliding back onto it does not
                // restore it.
                if (pressedKey != -1 && keyAt(event.getX(), event.getY()) != pressedKey) {
                    pressedKey = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int key = keyAt(event.getX(), event.getY());
                // A tap needs ACTION_UP on the same key as ACTION_DOWN.
                boolean tapped = key != -1 && key == pressedKey;
                pressedKey = -1;
                invalidate();
                if (tapped) {
                    // Runs the view's click handling, including its accessibility click event,
                    // before the key takes effect.
                    performClick();
                    onKey(key);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onKey(int key) {
        // Any key pressed in the error state first empties the text. A delete pressed then reports
        // an empty string.
        if (error) {
            error = false;
            text.setLength(0);
        }
        if (key == KEY_DELETE) {
            if (text.length() > 0) {
                text.deleteCharAt(text.length() - 1);
            }
        } else {
            // A full text ignores further digits and skips the listener. The redraw still shows an
            // error state that was just cleared.
            if (text.length() >= digitLength) {
                invalidate();
                return;
            }
            text.append(KEYS[key]);
        }
        invalidate();
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(text.toString());
        }
    }
}
