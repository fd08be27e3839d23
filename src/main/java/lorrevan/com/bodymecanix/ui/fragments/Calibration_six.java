/*
 * Builds the last calibration page, which both reports a reading and closes the flow. A receiver
 * copies the "level" extra into the level text through a formatted string resource, and it is
 * registered only while the page is resumed. The two buttons send "changeCalibrationPage"
 * broadcasts like the other steps. The level view is looked up in onCreateView, so the receiver
 * depends on that having run first.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorrevan.com.bodymecanix.R;

/**
 * Calibration step six: shows the level the sensor reports (the "level" extra of the "mCalib"
 * broadcast from CalibrationActivity). Done broadcasts "finish" and back "step_five".
 */
public class Calibration_six extends Fragment {
    Context mContext;
    TextView level;

    /**
     * Ignores any broadcast that lacks the "level" extra, so the text keeps its layout value until
     * a reading arrives.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mCalib".equals(intent.getAction()) && intent.hasExtra("level")) {
                // The string extra becomes the format argument of steps_calibration_level; the
                // resource decides how the line is worded.
                level.setText(mContext.getString(R.string.steps_calibration_level, intent.getStringExtra("level")));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibration_six, container, false);
        mContext = getContext();

        level = (TextView) view.findViewById(R.id.level);
        ((TextView) view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        level.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                intent.putExtra("selectCalibration", "finish");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                intent.putExtra("selectCalibration", "step_five");
                mContext.sendBroadcast(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so readings update the screen only while the
        // page is in the foreground.
        mContext.registerReceiver(mReceiver, new IntentFilter("mCalib"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs it so onPause still completes.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " onPause " + e.getMessage());
        }
    }
}
