// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws the entries of its data sets as lines inside the axis bounds: the y bounds are the axis
 * minimum and maximum when set, else those of the data; the x window is the whole data range, or
 * at most the visible x range starting at the x given to moveViewToX (and moved by dragging).
 */
public class LineChart extends ViewGroup {
    /**
     * Each enabled axis always gets five evenly spaced labels, with the outer two at the exact
     * bounds. The library instead picks rounded label steps, six labels by default, and for y it
     * leaves ten percent of the range free above and below the data.
     */
    private static final int LABEL_COUNT = 5;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private LineData mData;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    /**
     * These two flags are only stored. Unlike the library, this chart never zooms, whether by
     * pinching, double tap or scale gestures, so changing them has no effect.
     */
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    /**
     * The library starts with the grey grid background turned off, while this stub starts with it
     * on.
     */
    private boolean mDrawGridBackground = true;
    private float mVisibleXRangeMaximum = Float.NaN;
    private float mViewLeftX = Float.NaN;

    // values of the last drawing, used by dragging
    private float mShownRange = 1f;
    private float mShownLeft;
    private float mLastTouchX;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** At most this much of the x range is shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Moves the shown x window so that it starts at xValue (kept within the data). */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, r - l, b - t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mDragEnabled || mContent.width() <= 0)
            return super.onTouchEvent(event);
        // Only a horizontal drag of the x window is handled here. Unlike the library, a tap does
        // not highlight a value, and a drag stops at once, with no fling deceleration.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastTouchX;
                mLastTouchX = event.getX();
                mViewLeftX = mShownLeft - dx / mContent.width() * mShownRange;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private float dp(float v) {
        return v * mDensity;
    }

    private List<LineDataSet> setsWithEntries() {
        List<LineDataSet> sets = new ArrayList<>();
        if (mData != null)
            for (LineDataSet set : mData.getDataSets())
                if (set != null && set.getEntryCount() > 0)
                    sets.add(set);
        return sets;
    }

    /** {min, max} of the y values shown against the given axis. */
    private float[] yBounds(YAxis axis, List<LineDataSet> sets) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            if (set.getAxisDependency() != axis.getAxisDependency())
                continue;
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (axis.isAxisMinCustom())
            min = axis.getAxisMinimum();
        if (axis.isAxisMaxCustom())
            max = axis.getAxisMaximum();
        if (max - min == 0f) {
            min -= 1f;
            max += 1f;
        }
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0)
            return;
        List<LineDataSet> sets = setsWithEntries();
        if (sets.isEmpty()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2f, h / 2f, mTextPaint);
            return;
        }

        // x window
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : sets)
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        float range = xMax - xMin;
        float left = xMin;
        if (range == 0f) {
            range = 1f;
            left = xMin - 0.5f;
        } else if (!Float.isNaN(mVisibleXRangeMaximum) && mVisibleXRangeMaximum > 0 && range > mVisibleXRangeMaximum) {
            range = mVisibleXRangeMaximum;
            left = Float.isNaN(mViewLeftX) ? xMin : Math.max(xMin, Math.min(mViewLeftX, xMax - range));
        }
        mShownLeft = left;
        mShownRange = range;

        float[] leftY = yBounds(mAxisLeft, sets);
        float[] rightY = yBounds(mAxisRight, sets);

        // content area, leaving room for the axis labels
        float textSize = dp(mAxisLeft.getTextSizeDp());
        mTextPaint.setTextSize(textSize);
        float pad = dp(8);
        float leftRoom = mAxisLeft.isEnabled() ? labelWidth(mAxisLeft, leftY) + pad : pad;
        float rightRoom = mAxisRight.isEnabled() ? labelWidth(mAxisRight, rightY) + pad : pad;
        float xLabelRoom = mXAxis.isEnabled() ? dp(mXAxis.getTextSizeDp()) + pad : pad;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float legendRoom = mLegend.isEnabled() && hasLegendLabel(sets) ? textSize + pad : 0f;
        mContent.set(getPaddingLeft() + leftRoom,
                getPaddingTop() + (xBottom ? pad : xLabelRoom),
                w - getPaddingRight() - rightRoom,
                h - getPaddingBottom() - (xBottom ? xLabelRoom : pad) - legendRoom);
        if (mContent.width() <= 0 || mContent.height() <= 0)
            return;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }

        drawYAxis(canvas, mAxisLeft, leftY, true);
        drawYAxis(canvas, mAxisRight, rightY, false);
        drawXAxis(canvas, left, range, xBottom);

        canvas.save();
        canvas.clipRect(mContent);
        for (LineDataSet set : sets)
            drawSet(canvas, set, left, range,
                    set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightY : leftY);
        canvas.restore();

        if (legendRoom > 0)
            drawLegend(canvas, sets, h - getPaddingBottom() - pad / 2);
        if (mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSizeDp()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mContent.right - dp(4), mContent.bottom - dp(4), mTextPaint);
        }
    }

    private float labelWidth(YAxis axis, float[] bounds) {
        return Math.max(mTextPaint.measureText(axis.getFormattedLabel(bounds[0])),
                mTextPaint.measureText(axis.getFormattedLabel(bounds[1])));
    }

    private float yPx(float y, float[] bounds) {
        return mContent.bottom - (y - bounds[0]) / (bounds[1] - bounds[0]) * mContent.height();
    }

    private float xPx(float x, float left, float range) {
        return mContent.left + (x - left) / range * mContent.width();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] bounds, boolean leftSide) {
        if (!axis.isEnabled())
            return;
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextSize(dp(axis.getTextSizeDp()));
        mTextPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = bounds[0] + (bounds[1] - bounds[0]) * i / (LABEL_COUNT - 1);
            float y = yPx(value, bounds);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            float x = leftSide ? mContent.left - dp(4) : mContent.right + dp(4);
            canvas.drawText(axis.getFormattedLabel(value), x, y + mTextPaint.getTextSize() / 3, mTextPaint);
        }
        mPaint.setColor(axis.getAxisLineColor());
        float x = leftSide ? mContent.left : mContent.right;
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
    }

    private void drawXAxis(Canvas canvas, float left, float range, boolean bottom) {
        if (!mXAxis.isEnabled())
            return;
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(dp(mXAxis.getTextSizeDp()));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        float lineY = bottom ? mContent.bottom : mContent.top;
        float textY = bottom ? mContent.bottom + mTextPaint.getTextSize() + dp(4) : mContent.top - dp(4);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = left + range * i / (LABEL_COUNT - 1);
            float x = xPx(value, left, range);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            Paint.Align align = Paint.Align.CENTER;
            if (mXAxis.isAvoidFirstLastClippingEnabled() && i == 0)
                align = Paint.Align.LEFT;
            else if (mXAxis.isAvoidFirstLastClippingEnabled() && i == LABEL_COUNT - 1)
                align = Paint.Align.RIGHT;
            mTextPaint.setTextAlign(align);
            canvas.drawText(mXAxis.getFormattedLabel(value), x, textY, mTextPaint);
        }
        mPaint.setColor(mXAxis.getAxisLineColor());
        canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
    }

    private void drawSet(Canvas canvas, LineDataSet set, float left, float range, float[] bounds) {
        List<Entry> entries = new ArrayList<>(set.getValues());
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i + 1 < entries.size(); i++) {
            Entry a = entries.get(i), b = entries.get(i + 1);
            mPaint.setColor(set.getColor(i));
            canvas.drawLine(xPx(a.getX(), left, range), yPx(a.getY(), bounds),
                    xPx(b.getX(), left, range), yPx(b.getY(), bounds), mPaint);
        }
        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                float x = xPx(entries.get(i).getX(), left, range), y = yPx(entries.get(i).getY(), bounds);
                // Circles take the data set's line colours here, while the library fills them with
                // the set's own circle colours.
                mPaint.setColor(set.getColor(i));
                canvas.drawCircle(x, y, dp(4), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, dp(2), mPaint);
                }
            }
        }
        if (set.isDrawValuesEnabled()) {
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setTypeface(set.getValueTypeface());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // Value labels use the left axis formatter here, while the library formats them with
            // the data set's own value formatter.
            for (Entry e : entries)
                canvas.drawText(mAxisLeft.getFormattedLabel(e.getY()), xPx(e.getX(), left, range),
                        yPx(e.getY(), bounds) - dp(6), mTextPaint);
            mTextPaint.setTypeface(null);
        }
    }

    private boolean hasLegendLabel(List<LineDataSet> sets) {
        for (LineDataSet set : sets)
            if (set.getLabel() != null && !set.getLabel().isEmpty())
                return true;
        return false;
    }

    private void drawLegend(Canvas canvas, List<LineDataSet> sets, float baseline) {
        float x = mContent.left;
        float box = dp(mLegend.getTextSizeDp());
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextSize(box);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : sets) {
            if (set.getLabel() == null || set.getLabel().isEmpty())
                continue;
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
            x += box + dp(4);
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + dp(10);
        }
    }
}
