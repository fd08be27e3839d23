// Small stand-in for the AndroidPicker library (cn.addapp.pickers), written for this app from its callers.
package cn.addapp.pickers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/** A WheelListView whose rows are aligned to the left. */
public class WheelListViewLeft extends WheelListView {

    public WheelListViewLeft(Context context) {
        super(context);
    }

    public WheelListViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int rowGravity() {
        return Gravity.START | Gravity.CENTER_VERTICAL;
    }
}
