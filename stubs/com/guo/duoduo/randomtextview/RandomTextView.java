// Small stand-in for the random text view library (com.guo.duoduo.randomtextview), written for this app from its callers.
package com.guo.duoduo.randomtextview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the words given to addKeyWord, each at its own random spot, once show() is called. A
 * click on a word goes to the OnRippleViewClickListener with the word's TextView.
 */
public class RandomTextView extends FrameLayout {

    public interface OnRippleViewClickListener {
        void onRippleViewClicked(View view);
    }

    private final List<String> mWords = new ArrayList<>();
    /** For each word, where it sits as fractions {x, y} of the free width and height. */
    private final List<float[]> mSpots = new ArrayList<>();
    private final Random mRandom = new Random();
    private OnRippleViewClickListener mListener;

    private final OnClickListener mWordClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null)
                mListener.onRippleViewClicked(v);
        }
    };

    public RandomTextView(Context context) {
        this(context, null);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        mListener = listener;
    }

    /** Adds a word; it appears on the next show(). */
    public void addKeyWord(String word) {
        mWords.add(word);
        mSpots.add(new float[]{mRandom.nextFloat(), mRandom.nextFloat()});
    }

    /** Puts every added word on screen at its spot. */
    public void show() {
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i).getTag() instanceof float[])
                removeViewAt(i);
        for (int i = 0; i < mWords.size(); i++) {
            TextView word = new TextView(getContext());
            word.setText(mWords.get(i));
            word.setTextColor(Color.WHITE);
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            word.setTag(mSpots.get(i));
            word.setOnClickListener(mWordClick);
            addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int freeWidth = right - left - getPaddingLeft() - getPaddingRight();
        int freeHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof float[]))
                continue;
            float[] spot = (float[]) child.getTag();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int x = getPaddingLeft() + Math.round(Math.max(0, freeWidth - w) * spot[0]);
            int y = getPaddingTop() + Math.round(Math.max(0, freeHeight - h) * spot[1]);
            child.layout(x, y, x + w, y + h);
        }
    }
}
