// Small stand-in for the AndroidPicker library (cn.addapp.pickers), written for this app from its callers.
package cn.addapp.pickers.util;

import android.content.Context;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int toPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * density);
    }
}
