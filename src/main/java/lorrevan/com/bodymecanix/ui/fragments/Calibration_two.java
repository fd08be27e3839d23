/*
 * Builds the calibration step that holds the user until the sensor answers. The next button starts
 * disabled and half transparent. A receiver, registered between onResume and onPause, enables the
 * button when an "mCalib" broadcast carries an "enable" extra, and only then can a click send the
 * "step_three" page request. Back sends "step_one" through the same "changeCalibrationPage"
 * action.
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
 * Calibration step two: waits for the sensor. Next (to "step_three") stays disabled until
 * CalibrationActivity forwards the device's "A" as an "mCalib" broadcast with the "enable" extra;
 * back broadcasts "step_one".
 */
public class Calibration_two extends Fragment {
    Context mContext;
    /**
     * Held in a field so the receiver, which runs after inflation, can re-enable the button.
     */
    View next;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of "enable" is checked, not its value. Once enabled, the button
            // stays enabled until the view is inflated again.
            if ("mCalib".equals(intent.getAction()) && intent.hasExtra("enable")) {
                next.setEnabled(true);
                next.setAlpha(1f);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibration_two, container, false);
        mContext = getContext();

        ((TextView) view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text3)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        next = view.findViewById(R.id.next);
        // Disabling blocks clicks; the 0.5 alpha only shows that state, and the receiver restores
        // both together.
        next.setEnabled(false);
        next.setAlpha(0.5f);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                intent.putExtra("selectCalibration", "step_three");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                intent.putExtra("selectCalibration", "step_one");
                mContext.sendBroadcast(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An "enable" broadcast sent while the page is paused is missed, so the button then waits
        // for the next one.
        mContext.registerReceiver(mReceiver, new IntentFilter("mCalib"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tolerates a pause without a matching registration; the failure is only logged.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " onPause " + e.getMessage());
        }
    }
}
