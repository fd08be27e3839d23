// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What the chart's description, legend and axes share: on/off and a text colour. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    /**
     * Stays 10 dp; the library has setTextSize.
     */
    protected float mTextSizeDp = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSizeDp() {
        return mTextSizeDp;
    }
}
