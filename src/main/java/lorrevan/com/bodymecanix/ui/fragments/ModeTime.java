/*
 * Lets the user pick a workout length in minutes, or switch to free training, and reports the
 * choice by broadcast. onCreateView inflates the layout and shows a battery icon chosen from the
 * stored "batteryLevel" preference. It then ties three views together: the seekbar writes its
 * value into the minute label, the free-training switch mutes and disables the seekbar, and the
 * start button reads both when it builds its intent. Moving to another page happens only through
 * "changeModePage" broadcasts whose "selectMode" extra names the target, so every page change
 * depends on a receiver for that action.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.kyleduo.switchbutton.SwitchButton;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.Constants;

public class ModeTime extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    CrystalSeekbar seekbar;
    TextView minute,min_label;
    SwitchButton select_free_training;
    ImageView battery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_time, container, false);

        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        battery = (ImageView) view.findViewById(R.id.top_right);
        // Uses 25 as the level when none is stored. The icon is set again further down with a
        // different fallback, and that later call decides what is shown.
        battery.setImageDrawable(getResources().getDrawable(Constants.getBatteryState(mPrefs.getInt("batteryLevel",25))));

        select_free_training = (SwitchButton) view.findViewById(R.id.select_free_training);

        seekbar = (CrystalSeekbar) view.findViewById(R.id.seekbar);
        minute = (TextView) view.findViewById(R.id.minute);
        min_label = (TextView) view.findViewById(R.id.textView7);

        ((TextView)view.findViewById(R.id.title_toolbar)).setText(getString(R.string.set_time_sport));

        min_label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        minute.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)view.findViewById(R.id.textView4)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)view.findViewById(R.id.textView5)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)view.findViewById(R.id.title_toolbar)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)view.findViewById(R.id.start)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf"));

        // The minute label is the only record of the chosen value. The start button reads the
        // label back rather than asking the seekbar, so anything that changes this label also
        // changes what is sent.
        seekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number number) {
                minute.setText(String.valueOf(number));
            }
        });

        // isChecked() gives the same state as the b argument. When the switch is on, the labels
        // and bar take muted colors and the seekbar stops taking input. Turning it off restores
        // the white labels, the grdt22 bar color and input.
        select_free_training.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (select_free_training.isChecked()){
                    minute.setTextColor(mContext.getResources().getColor(R.color.gray_btn_bg_color));
                    min_label.setTextColor(mContext.getResources().getColor(R.color.gray_btn_bg_color));
                    seekbar.setBarColor(mContext.getResources().getColor(R.color.lock_slide));
                    seekbar.setLeftThumbColor(mContext.getResources().getColor(R.color.lock_slide));
                    seekbar.setEnabled(false);
                }else {
                    minute.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    min_label.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    seekbar.setBarColor(mContext.getResources().getColor(R.color.grdt22));
                    seekbar.setLeftThumbColor(mContext.getResources().getColor(R.color.grdt22));
                    seekbar.setEnabled(true);
                }
            }
        });

        // These locals hide the fields of the same names but fetch the same preferences and the
        // same top_right view. The icon setup is therefore repeated with 50 instead of 25 as the
        // fallback, and since it runs last, a missing level shows the icon for 50.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        ImageView battery = (ImageView) view.findViewById(R.id.top_right);
        battery.setImageDrawable(getResources().getDrawable(Constants.getBatteryState(mPrefs.getInt("batteryLevel",50))));

        view.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with free training off and the label at "30", the intent carries
                // selectMode "getTime" and minute "30". With it on, the second putExtra replaces
                // minute with "-1", so the receiver gets -1 whatever the seekbar shows.
                Intent intent = new Intent("changeModePage");
                intent.putExtra("selectMode", "getTime");
                intent.putExtra("minute", minute.getText().toString());
                if (select_free_training.isChecked())
                    intent.putExtra("minute", "-1");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leads to the sport mode page specifically, not to whatever page came
                // before.
                Intent intent = new Intent("changeModePage");
                intent.putExtra("selectMode", "sportMode");
                Log.e("Atalanta","sendBroadcast -- 1");
                mContext.sendBroadcast(intent);
            }
        });

        return view;

    }

    public void setText(String mText) {


    }

}
