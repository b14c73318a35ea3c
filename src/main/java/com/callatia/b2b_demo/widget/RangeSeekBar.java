/*
 * Keeps both thumbs as fractions from 0 to 1 and turns them into pixels with toScreen, inset by
 * the thumb radius so the circles fit inside the view; values in the range's own type are worked
 * out only when read, by valueOf. A touch-down picks a thumb, moves and the lift drag it, and
 * every moveThumb clamps it against the other thumb, redraws and tells the listener. Touches do
 * nothing until setRangeValues has given the range: before that, onTouchEvent declines every event
 * and the selected values read as null.
 */
package com.callatia.b2b_demo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs that picks a range inside [absolute min, absolute max] (the product
 * list's price filter). The thumb nearer to a touch follows the finger; each move is passed to
 * the listener with the selected minimum and maximum, in the number type of the range.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Told the selected minimum and maximum each time a thumb moves. */
    public interface OnRangeChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * One paint serves every shape; onDraw changes its colour between the grey track and the blue
     * selection and thumbs.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both sizes are set once in the constructor in pixels; the radius also insets the ends of the
     * track, so a thumb centred at 0 or 1 is drawn whole.
     */
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * Null until setRangeValues; touch handling and valueOf check the minimum for this.
     */
    private T absoluteMinValue;
    private T absoluteMaxValue;
    /** Thumb positions between 0 (absolute min) and 1 (absolute max). */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /** The thumb being dragged: 0 none, 1 min, 2 max. */
    private int pressedThumb = 0;
    /**
     * May be null; moveThumb checks before calling it.
     */
    private OnRangeChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
        // dp reads the resources, so these conversions have to run after the super constructor.
        thumbRadius = dp(10);
        lineHeight = dp(4);
        setFocusable(true);
    }

    /** Sets the whole range; both thumbs go to its ends. */
    public void setRangeValues(T minValue, T maxValue) {
        // Neither the listener is told nor is min checked against max; if max is below min,
        // valueOf simply counts downward. With 100 to 500, a thumb at 0.25 reads 100 + 0.25 × 400
        // = 200.
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        // Worked out again on every call from the fraction, so it follows any later
        // setRangeValues.
        return valueOf(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return valueOf(normalizedMaxValue);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to 200dp; any other mode, AT_MOST included, takes the
        // full size offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dp(200) : MeasureSpec.getSize(widthMeasureSpec);
        // Two radii plus 8dp, so 28dp by default; only an EXACTLY height replaces it.
        int height = (int) (thumbRadius * 2 + dp(8));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        // The track runs from one thumb radius in at each side, the same span that toScreen maps 0
        // to 1 onto.
        canvas.drawRect(new RectF(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius,
                centerY + lineHeight / 2), paint);
        float minX = toScreen(normalizedMinValue);
        float maxX = toScreen(normalizedMaxValue);
        paint.setColor(Color.rgb(51, 181, 229));
        // The blue part covers the track between the thumbs, and both thumbs are drawn in the same
        // blue on top of it.
        canvas.drawRect(new RectF(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2), paint);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false turns down the gesture, so no later events of it reach this view.
        if (!isEnabled() || absoluteMinValue == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one that can still move that way.
                float toMin = Math.abs(x - toScreen(normalizedMinValue));
                float toMax = Math.abs(x - toScreen(normalizedMaxValue));
                // Example: with both thumbs at 0.5, a touch to the left picks the min thumb, which
                // can move left, and a touch on the spot or to the right picks the max thumb.
                pressedThumb = toMin < toMax || (toMin == toMax && x < toScreen(normalizedMinValue)) ? 1 : 2;
                setPressed(true);
                if (getParent() != null) {
                    // Stops an enclosing scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the finger as soon as the touch lands, not only when
                // it moves.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no thumb picked is taken but ignored.
                if (pressedThumb != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    moveThumb(x);
                }
                // Cleared after the last move, so stray moves until the next down change nothing.
                pressedThumb = 0;
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        double value = toNormalized(x);
        if (pressedThumb == 1) {
            // The min thumb cannot pass the max thumb: with max at 0.6, dragging min to 0.8 leaves
            // it at 0.6, and the same holds the other way round.
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
        invalidate();
        // Called on the down, on every move and on the lift, with values in the range's own type.
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float toScreen(double normalized) {
        // Example: a 300px width with a 30px radius leaves 240px, so 0.5 lands at 30 + 120 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float screen) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0 and this span goes negative, so 0 is returned instead of
        // dividing by it.
        if (width <= 0) {
            return 0d;
        }
        // Touches past either end are clamped: with a 30px radius, x = 10 gives a negative
        // fraction and so 0.
        return Math.min(1d, Math.max(0d, (screen - thumbRadius) / width));
    }

    /** The value at a normalized position, in the number type of the absolute minimum. */
    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        if (absoluteMinValue == null) {
            return null;
        }
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        Number result;
        // The type comes from the absolute minimum only. Integer and Long are rounded to the
        // nearest whole number, so in a 0 to 10 range 0.37 gives 3.7 and then 4; Float is
        // narrowed, and every other type comes back as a Double.
        if (absoluteMinValue instanceof Integer) {
            result = (int) Math.round(value);
        } else if (absoluteMinValue instanceof Long) {
            result = Math.round(value);
        } else if (absoluteMinValue instanceof Float) {
            result = (float) value;
        } else {
            result = value;
        }
        return (T) result;
    }

    private float dp(float value) {
        // Converts density-independent pixels to pixels for this screen.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
