// Small stand-in for the radar scan view library (com.guo.duoduo.library), written for this app from its callers.
package com.guo.duoduo.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/** Concentric circles with a sweep that turns around them between startAnim() and stopAnim(). */
public class RadarScanView extends View {
    private static final long FRAME_MS = 20;
    private static final float DEGREES_PER_FRAME = 3f;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private float mAngle;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning)
                return;
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360f;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.argb(120, 255, 255, 255));
        mCirclePaint.setStrokeWidth(2f);
    }

    public void startAnim() {
        if (mRunning)
            return;
        mRunning = true;
        postDelayed(mTick, FRAME_MS);
        invalidate();
    }

    public void stopAnim() {
        mRunning = false;
        removeCallbacks(mTick);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, Color.argb(160, 255, 255, 255)}, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mCirclePaint.getStrokeWidth();
        if (radius <= 0)
            return;
        for (int i = 1; i <= 4; i++)
            canvas.drawCircle(cx, cy, radius * i / 4f, mCirclePaint);
        if (mRunning) {
            mMatrix.setRotate(mAngle, cx, cy);
            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
            canvas.restore();
        }
    }
}
