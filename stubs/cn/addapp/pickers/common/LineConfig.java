// Small stand-in for the AndroidPicker library (cn.addapp.pickers), written for this app from its callers.
package cn.addapp.pickers.common;

import android.graphics.Color;

/** How a wheel draws the two lines framing its selected row, and the shade over the other rows. */
public class LineConfig {
    private int mColor = Color.rgb(0x83, 0xcd, 0xe6);
    private int mAlpha = 220;
    private float mRatio = 0.1f;
    private float mThick = 1f;
    private boolean mShadowVisible = true;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** 0 (transparent) to 255 (opaque). */
    public void setAlpha(int alpha) {
        mAlpha = Math.max(0, Math.min(255, alpha));
    }

    public int getAlpha() {
        return mAlpha;
    }

    /** Part of the wheel's width left free at each end of the lines. */
    public void setRatio(float ratio) {
        mRatio = Math.max(0f, Math.min(0.5f, ratio));
    }

    public float getRatio() {
        return mRatio;
    }

    /** Line thickness in pixels. */
    public void setThick(float thick) {
        mThick = thick;
    }

    public float getThick() {
        return mThick;
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
    }

    public boolean isShadowVisible() {
        return mShadowVisible;
    }
}
