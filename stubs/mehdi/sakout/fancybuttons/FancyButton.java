// Small stand-in for the FancyButtons library (mehdi.sakout.fancybuttons), written for this app from its callers.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A clickable row holding an icon (a font glyph given as text) and a label, on a plain colour. */
public class FancyButton extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextView mIconView;
    private final TextView mTextView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        int gap = Math.round(8 * context.getResources().getDisplayMetrics().density);

        mIconView = new TextView(context);
        mIconView.setTextColor(Color.WHITE);
        mIconView.setPadding(0, 0, gap, 0);
        mIconView.setVisibility(View.GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Only android:text is read from XML; this stub ignores the library's own fancy
        // attributes, such as colours and icons.
        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0)
                mTextView.setText(textRes);
            else if (attrs.getAttributeValue(ANDROID_NS, "text") != null)
                mTextView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
        }
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    /** Shows the given glyph text before the label. */
    public void setIconResource(String icon) {
        mIconView.setText(icon);
        mIconView.setVisibility(icon == null || icon.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
