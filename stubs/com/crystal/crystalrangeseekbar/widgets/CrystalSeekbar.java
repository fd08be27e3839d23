// Small stand-in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), written for this app from its callers.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

/**
 * A bar with one thumb. Dragging the thumb (while enabled) moves the whole-number value between
 * the minimum and maximum and reports each new value to the listener. The layout may give
 * min_value, max_value, min_start_value, bar_color and left_thumb_color in the app namespace.
 */
public class CrystalSeekbar extends View {
    /**
     * Keeps a single whole-number value between the bounds read from the layout and draws it as a
     * round thumb over a line, with no drawables. Unlike the library, it reads only the five
     * attributes named above, so steps, corner radius, data type and thumb images set in the
     * layout are ignored. The value handed to the listener is always an Integer.
     */
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private float mMinValue = 0f;
    private float mMaxValue = 100f;
    private int mValue;
    private int mBarColor = Color.GRAY;
    private int mThumbColor = Color.BLACK;
    private OnSeekbarChangeListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mBarHeight;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mBarHeight = 4 * density;
        float start = mMinValue;
        if (attrs != null) {
            mMinValue = floatAttr(attrs, "min_value", mMinValue);
            mMaxValue = floatAttr(attrs, "max_value", mMaxValue);
            start = floatAttr(attrs, "min_start_value", mMinValue);
            mBarColor = colorAttr(attrs, "bar_color", mBarColor);
            mThumbColor = colorAttr(attrs, "left_thumb_color", mThumbColor);
        }
        if (mMaxValue < mMinValue)
            mMaxValue = mMinValue;
        mValue = clamp(Math.round(start));
    }

    private static float floatAttr(AttributeSet attrs, String name, float fallback) {
        String value = attrs.getAttributeValue(APP_NS, name);
        if (value == null)
            return fallback;
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("deprecation")
    private int colorAttr(AttributeSet attrs, String name, int fallback) {
        int res = attrs.getAttributeResourceValue(APP_NS, name, 0);
        try {
            if (res != 0)
                return getResources().getColor(res);
            String value = attrs.getAttributeValue(APP_NS, name);
            return value == null ? fallback : Color.parseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        mListener = listener;
    }

    public void setBarColor(int color) {
        mBarColor = color;
        invalidate();
    }

    public void setLeftThumbColor(int color) {
        mThumbColor = color;
        invalidate();
    }

    private int clamp(int value) {
        return (int) Math.max(Math.ceil(mMinValue), Math.min(Math.floor(mMaxValue), value));
    }

    private float barLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float thumbX() {
        float span = mMaxValue - mMinValue;
        float fraction = span == 0f ? 0f : (mValue - mMinValue) / span;
        return barLeft() + fraction * (barRight() - barLeft());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                setPressed(false);
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x) {
        float width = barRight() - barLeft();
        float fraction = width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - barLeft()) / width));
        int value = clamp(Math.round(mMinValue + fraction * (mMaxValue - mMinValue)));
        if (value != mValue) {
            mValue = value;
            invalidate();
            if (mListener != null)
                mListener.valueChanged(value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumb = thumbX();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mBarHeight);
        mPaint.setColor(mBarColor);
        canvas.drawLine(barLeft(), cy, barRight(), cy, mPaint);
        mPaint.setColor(mThumbColor);
        canvas.drawLine(barLeft(), cy, thumb, cy, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumb, cy, mThumbRadius, mPaint);
    }
}
