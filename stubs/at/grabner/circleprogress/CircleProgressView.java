// Small stand-in for the CircleProgressView library (at.grabner.circleprogress), written for this app from its callers.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc for its value out of its maximum (100), and in the middle the value, or the
 * percentage, or a text (TextMode), followed by the unit in smaller type.
 */
public class CircleProgressView extends View {
    private float mValue;
    /**
     * The maximum is fixed at 100 in this stub; the library lets it be changed with setMaxValue.
     */
    private float mMaxValue = 100f;
    private final String mText = "";
    private String mUnit = "";
    private boolean mUnitVisible = true;
    private float mUnitScale = 1f;
    private TextMode mTextMode = TextMode.VALUE;
    private Direction mDirection = Direction.CW;
    private int[] mBarColors = {Color.rgb(0, 170, 255)};
    private final int mRimColor = Color.argb(40, 128, 128, 128);
    private final int mTextColor = Color.WHITE;
    private Typeface mTypeface;
    private AnimationStateChangedListener mAnimationStateListener;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.BUTT);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setValue(float value) {
        mValue = Math.max(0f, Math.min(value, mMaxValue));
        invalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        invalidate();
    }

    public void setUnitVisible(boolean visible) {
        mUnitVisible = visible;
        invalidate();
    }

    /** Size of the unit text relative to the value text. */
    public void setUnitScale(float scale) {
        mUnitScale = scale;
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        mTextMode = textMode;
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        mTypeface = typeface;
        invalidate();
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
        invalidate();
    }

    /** One colour, or several blended around the arc. */
    public void setBarColor(int... colors) {
        if (colors != null && colors.length > 0)
            mBarColors = colors.clone();
        updateBarShader();
        invalidate();
    }

    /**
     * The listener is stored but never called, because this stub has no animation or spinning
     * states; the library calls it when its animation state changes.
     */
    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        mAnimationStateListener = listener;
    }

    /** The text drawn in the middle for the current TextMode. */
    String centerText() {
        switch (mTextMode) {
            case PERCENT:
                return String.valueOf(Math.round(mValue / mMaxValue * 100f));
            case TEXT:
                // TEXT mode always shows an empty string here, because the stub has no setText; in
                // the library it shows the text set with setText.
                return mText;
            case VALUE:
            default:
                return String.valueOf(Math.round(mValue));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10f;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = Math.max(0f, size / 2f - stroke / 2f);
        mCircle.set(cx - r, cy - r, cx + r, cy + r);
        mBarPaint.setStrokeWidth(stroke);
        updateBarShader();
    }

    private void updateBarShader() {
        if (mBarColors.length > 1 && mCircle.width() > 0) {
            SweepGradient gradient = new SweepGradient(mCircle.centerX(), mCircle.centerY(), mBarColors, null);
            Matrix m = new Matrix();
            m.setRotate(-90f, mCircle.centerX(), mCircle.centerY());
            gradient.setLocalMatrix(m);
            mBarPaint.setShader(gradient);
        } else {
            mBarPaint.setShader(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCircle.width() <= 0)
            return;
        Paint rim = new Paint(mBarPaint);
        rim.setShader(null);
        rim.setColor(mRimColor);
        canvas.drawArc(mCircle, 0f, 360f, false, rim);

        float sweep = 360f * mValue / mMaxValue;
        mBarPaint.setColor(mBarColors[0]);
        canvas.drawArc(mCircle, -90f, mDirection == Direction.CCW ? -sweep : sweep, false, mBarPaint);

        String text = centerText();
        float textSize = mCircle.width() / 4f;
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(textSize);
        float textWidth = mTextPaint.measureText(text);
        String unit = mUnitVisible ? mUnit : "";
        float unitSize = textSize * mUnitScale;
        Paint unitPaint = new Paint(mTextPaint);
        unitPaint.setTextSize(unitSize);
        float unitWidth = unit.isEmpty() ? 0f : unitPaint.measureText(unit) + textSize / 8f;
        float x = mCircle.centerX() - (textWidth + unitWidth) / 2f;
        float baseline = mCircle.centerY() + textSize / 3f;
        canvas.drawText(text, x, baseline, mTextPaint);
        if (!unit.isEmpty())
            canvas.drawText(unit, x + textWidth + textSize / 8f, baseline, unitPaint);
    }
}
