/*
 * Builds the first history screen, where the user picks a time span and an activity type on two
 * wheel pickers and then asks for the matching list. The fragment keeps no result of its own. The
 * show button broadcasts a changeHistoryPage Intent that carries the two selected labels and
 * goto=page_two, and the back button broadcasts goto=close. The labels travel as displayed,
 * localized text, which History_two compares against the same string and plural resources to
 * rebuild its query, so both fragments have to keep their label lists in step.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;
import cn.addapp.pickers.widget.WheelListViewLeft;

import java.util.ArrayList;

import lorrevan.com.bodymecanix.R;

public class History_one extends Fragment {
    Context mContext;
    int isUpdate = 2;
    View view;
    ArrayList<String> listDate;
    WheelListView wheelview_date;
    WheelListViewLeft wheelview_activity;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in a field so that initFont can find its text views after this method has filled
        // it in.
        view = inflater.inflate(R.layout.fragment_history_one, container, false);
        isUpdate = 2;
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        ((TextView) view.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_history));
        view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);

        // The date wheel ends up with seven entries in this order: this week, the past one to four
        // weeks, then the past two and three months.
        listDate = new ArrayList<>();
        listDate.add(getString(R.string.this_week));
        for (int i=1; i<5; i++){
            // The count is passed both to pick the plural form and as the format argument, so i =
            // 3 gives the plural text formatted with 3.
            listDate.add(getResources().getQuantityString(R.plurals.past_week, i, i));
        }
        for (int i=2; i<4; i++){
            listDate.add(getResources().getQuantityString(R.plurals.past_month, i, i));
        }
        wheelview_date = (WheelListView) view.findViewById(R.id.wheelview_date);
        // Index 0 is selected first, so this week is the default until the user scrolls.
        wheelview_date.setItems(listDate, 0);
        wheelview_date.setOffset(2);
        wheelview_date.setTextSize(13);
        wheelview_date.setSelectedTextColor(0xFF49FF7F);
        // Both wheels share this one line configuration object, so changing it here also restyles
        // the activity wheel.
        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));        //线颜色
        config.setAlpha(100);           //线透明度
        config.setRatio(1f / 5);        //线比率
        config.setThick(ConvertUtils.toPx(getActivity(), 3));    //线粗
        config.setShadowVisible(false);
        wheelview_date.setLineConfig(config);
        wheelview_date.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
            }
        });

        wheelview_activity = (WheelListViewLeft) view.findViewById(R.id.wheelview_activity);
        // Triathlon is a fixed literal, while the other four entries come from string resources;
        // History_two maps only the four resource labels to filter keywords.
        wheelview_activity.setItems(new String[]{getString(R.string.all), getString(R.string.running), getString(R.string.swimming), getString(R.string.cycling), "Triathlon"}, 0);
        wheelview_activity.setSelectedTextColor(0xFF49FF7F);
        wheelview_activity.setOffset(2);
        wheelview_activity.setTextSize(13);
        wheelview_activity.setLineConfig(config);
        wheelview_activity.setOnWheelChangeListener(new WheelListViewLeft.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
            }
        });

        view.findViewById(R.id.show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeHistoryPage");
                // getSelectedItem gives the displayed label, not an index, so the receiver gets
                // text such as the localized past-weeks string.
                intent.putExtra("date", wheelview_date.getSelectedItem());
                intent.putExtra("activity", wheelview_activity.getSelectedItem());
                intent.putExtra("goto", "page_two");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeHistoryPage");
                // Close carries no selection, only the goto target.
                intent.putExtra("goto", "close");
                mContext.sendBroadcast(intent);
            }
        });


        // Called last because it reads both view and mContext, which are set only earlier in this
        // method.
        initFont();
        return view;
    }


    /**
     * Each call loads a fresh Typeface from the assets; the show button gets the medium weight and
     * the other three views get the light one.
     */
    void initFont(){
        ((TextView) view.findViewById(R.id.title_toolbar)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text1)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((Button) view.findViewById(R.id.show)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Medium.ttf"));
    }
}
