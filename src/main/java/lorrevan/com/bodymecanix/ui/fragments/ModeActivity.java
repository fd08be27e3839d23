/*
 * Page for choosing an activity type from a wheel of four entries: running, swimming and cycling
 * from string resources, plus a fixed "Triathlon". It reads only the stored batteryLevel from
 * default shared preferences and keeps no other state. Next broadcasts "changeModePage" with
 * selectMode "getActivity" and the selected entry's text, and back broadcasts the same action with
 * selectMode "selectMode".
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.Constants;

public class ModeActivity extends Fragment {

    Context mContext;
    WheelListView wheelview_activity;
    SharedPreferences mPrefs;
    ImageView battery;
    public ModeActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_type, container, false);
        mContext = getContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        battery = (ImageView) view.findViewById(R.id.top_right);
        // Constants.getBatteryState turns the stored level into a drawable resource id; 25 is used
        // when no batteryLevel has been saved.
        battery.setImageDrawable(getResources().getDrawable(Constants.getBatteryState(mPrefs.getInt("batteryLevel", 25))));

        wheelview_activity = (WheelListView) view.findViewById(R.id.wheelview_activity);
        // The second argument makes index 1, the swimming entry, the initial selection.
        wheelview_activity.setItems(new String[]{getString(R.string.running), getString(R.string.swimming), getString(R.string.cycling), "Triathlon"} , 1);
        wheelview_activity.setSelectedTextColor(0xff49ff7f);
        // These settings style the divider lines around the selection: white, alpha 100, ratio
        // 0.2, no shadow, and a thickness of 3 dp converted to pixels for the current screen.
        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio((float) 0.2);
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_activity.setLineConfig(config);


            view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);



            ((TextView) view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
            ((TextView) view.findViewById(R.id.next)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf"));

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            ((ImageView) view.findViewById(R.id.top_right)).setImageDrawable(getResources().getDrawable(Constants.getBatteryState(mPrefs.getInt("batteryLevel", 50))));

            view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent("changeModePage");
                    intent.putExtra("selectMode", "getActivity");
                    // The extra carries the displayed text, so for the first three entries its
                    // value depends on the device language, while "Triathlon" is always the same.
                    intent.putExtra("activity", wheelview_activity.getSelectedItem().toString());
                    mContext.sendBroadcast(intent);
                }
            });

            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Back asks for the "selectMode" page and adds no "activity" extra.
                    Intent intent = new Intent("changeModePage");
                    intent.putExtra("selectMode", "selectMode");
                    mContext.sendBroadcast(intent);
                }
            });


        return view;
    }
    public void setText(String mode){

    }
}
