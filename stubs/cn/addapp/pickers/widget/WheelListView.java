// Small stand-in for the AndroidPicker library (cn.addapp.pickers), written for this app from its callers.
package cn.addapp.pickers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.addapp.pickers.common.LineConfig;

/**
 * A scrolling list of strings with one selected row, kept in the middle between two lines and
 * drawn in the selected text colour. Clicking a row, or scrolling a row into the middle, selects
 * it and reports it to the OnWheelChangeListener; so does setSelectedIndex when the index changes.
 */
public class WheelListView extends ListView {

    public interface OnWheelChangeListener {
        void onItemSelected(boolean isUserScroll, int index, String item);
    }

    private final List<String> mItems = new ArrayList<>();
    private final WheelAdapter mAdapter = new WheelAdapter();
    private int mSelectedIndex;
    private int mOffset = 1;
    private float mTextSizeSp = 16f;
    private int mSelectedTextColor = Color.BLACK;
    private int mUnselectedTextColor = Color.GRAY;
    private LineConfig mLineConfig = new LineConfig();
    private OnWheelChangeListener mListener;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();

    public WheelListView(Context context) {
        this(context, null);
    }

    public WheelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        setAdapter(mAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position, true);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int position = centeredPosition();
                    if (position >= 0)
                        select(position, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** Gravity of the row text. */
    protected int rowGravity() {
        return Gravity.CENTER;
    }

    public void setItems(List<String> items) {
        setItems(items, 0);
    }

    public void setItems(String[] items, int selectedIndex) {
        setItems(Arrays.asList(items), selectedIndex);
    }

    /** Replaces the rows (copied) and selects selectedIndex, kept within the rows. */
    public void setItems(List<String> items, int selectedIndex) {
        mItems.clear();
        if (items != null)
            mItems.addAll(items);
        mSelectedIndex = clamp(selectedIndex);
        mAdapter.notifyDataSetChanged();
        setSelectionFromTop(mSelectedIndex, 0);
    }

    public void setSelectedIndex(int index) {
        select(index, false);
    }

    /** The index of the selected row. */
    public int getCurrentPosition() {
        return mSelectedIndex;
    }

    /** The selected row's text, or null when there are no rows. */
    @Override
    public String getSelectedItem() {
        return mItems.isEmpty() ? null : mItems.get(mSelectedIndex);
    }

    /** Rows shown above and below the selected one. */
    public void setOffset(int offset) {
        mOffset = Math.max(1, offset);
        requestLayout();
    }

    public void setTextSize(float sizeSp) {
        mTextSizeSp = sizeSp;
        mAdapter.notifyDataSetChanged();
        requestLayout();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        mAdapter.notifyDataSetChanged();
    }

    public void setLineConfig(LineConfig config) {
        mLineConfig = config;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    private int clamp(int index) {
        if (mItems.isEmpty())
            return 0;
        return Math.max(0, Math.min(index, mItems.size() - 1));
    }

    private void select(int index, boolean isUserScroll) {
        if (mItems.isEmpty())
            return;
        index = clamp(index);
        boolean changed = index != mSelectedIndex;
        mSelectedIndex = index;
        mAdapter.notifyDataSetChanged();
        setSelectionFromTop(index, 0);
        if (changed && mListener != null)
            mListener.onItemSelected(isUserScroll, index, mItems.get(index));
    }

    /** The position of the row nearest the middle of the wheel, or -1. */
    private int centeredPosition() {
        int middle = getHeight() / 2;
        int best = -1, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getFirstVisiblePosition() + i;
            }
        }
        return best < mItems.size() ? best : -1;
    }

    private int rowHeight() {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp,
                getResources().getDisplayMetrics());
        return Math.max(1, Math.round(px * 2.5f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = rowHeight();
        int wanted = row * (2 * mOffset + 1);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int height = mode == MeasureSpec.EXACTLY ? size : mode == MeasureSpec.AT_MOST ? Math.min(wanted, size) : wanted;
        // the padding lets the first and last rows reach the middle, and leaves room for one row between
        int pad = Math.max(0, (height - row) / 2), bottomPad = Math.max(0, height - row - pad);
        if (getPaddingTop() != pad || getPaddingBottom() != bottomPad)
            setPadding(getPaddingLeft(), pad, getPaddingRight(), bottomPad);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Lays the rows out again with the selected one in the band when it is elsewhere. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        View row = getChildAt(mSelectedIndex - getFirstVisiblePosition());
        if (!mItems.isEmpty() && (row == null || row.getTop() != getPaddingTop())) {
            setSelectionFromTop(mSelectedIndex, 0);
            super.layoutChildren();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLineConfig == null)
            return;
        int row = rowHeight();
        float top = getPaddingTop();
        float bottom = top + row;
        if (mLineConfig.isShadowVisible()) {
            mShadePaint.setShader(new LinearGradient(0, 0, 0, top, 0xCC000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), top, mShadePaint);
            mShadePaint.setShader(new LinearGradient(0, bottom, 0, getHeight(), 0x00000000, 0xCC000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, bottom, getWidth(), getHeight(), mShadePaint);
        }
        mLinePaint.setColor(mLineConfig.getColor());
        mLinePaint.setAlpha(mLineConfig.getAlpha());
        mLinePaint.setStrokeWidth(mLineConfig.getThick());
        float inset = getWidth() * mLineConfig.getRatio();
        canvas.drawLine(inset, top, getWidth() - inset, top, mLinePaint);
        canvas.drawLine(inset, bottom, getWidth() - inset, bottom, mLinePaint);
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight()));
            text.setGravity(rowGravity());
            int side = Math.round(8 * getResources().getDisplayMetrics().density);
            // left-aligned rows start where the band's lines start, so the selected row stands inside the band
            int start = rowGravity() != Gravity.CENTER && mLineConfig != null ? Math.round(getWidth() * mLineConfig.getRatio()) : side;
            text.setPadding(start, 0, side, 0);
            text.setMaxLines(1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
            text.setTextColor(position == mSelectedIndex ? mSelectedTextColor : mUnselectedTextColor);
            text.setText(mItems.get(position));
            return text;
        }
    }
}
