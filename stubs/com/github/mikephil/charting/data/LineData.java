// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app from its callers.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets a LineChart draws. The value text settings apply to every set. */
public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size())
            return null;
        return mDataSets.get(index);
    }

    /** Total number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    public void setValueTextColor(int color) {
        for (LineDataSet set : mDataSets)
            set.setValueTextColor(color);
    }

    public void setValueTextSize(float sizeDp) {
        for (LineDataSet set : mDataSets)
            set.setValueTextSize(sizeDp);
    }

    public void setValueTypeface(Typeface typeface) {
        for (LineDataSet set : mDataSets)
            set.setValueTypeface(typeface);
    }
}
