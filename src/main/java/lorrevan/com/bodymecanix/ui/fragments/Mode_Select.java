/*
 * Shows the mode choice screen and turns each button press into a "changeModePage" broadcast.
 * onCreateView inflates the layout, sets the battery icon from the stored "batteryLevel"
 * preference (25 when absent) and applies Roboto fonts. It then attaches three click listeners
 * that differ only in the "selectMode" extra: "liveMode", "sportMode" or "close". The fragment
 * keeps no selection state of its own, so what happens next depends entirely on the receiver of
 * that broadcast action.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.Constants;

public class Mode_Select extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    ImageView battery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_select, container, false);

        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        battery = (ImageView) view.findViewById(R.id.top_right);
        battery.setImageDrawable(getResources().getDrawable(Constants.getBatteryState(mPrefs.getInt("batteryLevel",25))));

        ((TextView)view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf"));
        ((TextView)view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf"));
        ((TextView)view.findViewById(R.id.text3)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)view.findViewById(R.id.text4)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf"));
        ((TextView)view.findViewById(R.id.text5)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        // Live mode and sport mode send the same action and differ only in the extra. Adding a
        // mode therefore means adding a button and a new selectMode value that the receiver
        // understands.
        view.findViewById(R.id.live_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeModePage");
                intent.putExtra("selectMode", "liveMode");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.sport_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeModePage");
                intent.putExtra("selectMode", "sportMode");
                mContext.sendBroadcast(intent);
            }
        });

        // The back button on the time screen returns "sportMode", but this one sends "close", so
        // the receiver, not this fragment, decides how the mode pages are left.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeModePage");
                intent.putExtra("selectMode", "close");
                Log.e("Atalanta","sendBroadcast -- 1");
                mContext.sendBroadcast(intent);
            }
        });

        return view;

    }

    public void setText(String mText) {


    }

}
