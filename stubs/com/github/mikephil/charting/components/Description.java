// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app from its callers.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner while enabled. */
public class Description extends ComponentBase {
    /**
     * Library default is "Description Label".
     */
    private String mText = "";

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }
}
