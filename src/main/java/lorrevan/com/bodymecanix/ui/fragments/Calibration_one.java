/*
 * Builds the first calibration page and turns its two buttons into page requests. Each click sends
 * a broadcast with the action "changeCalibrationPage" and a "selectCalibration" extra that names
 * the target page, and whatever receiver handles that action swaps the page. The fragment keeps no
 * state beyond the context it sends through.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorrevan.com.bodymecanix.R;

/**
 * Calibration step one: next broadcasts "step_two" and back broadcasts "exit" on the
 * "changeCalibrationPage" action.
 */
public class Calibration_one extends Fragment {
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibration_one, container, false);
        // Kept in a field so the click listeners below send through the context captured at
        // inflation; it stays null until this method runs.
        mContext = getContext();

        ((TextView) view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text3)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receiver tells pages apart by the "selectCalibration" value, so the action
                // and the extra key must match what it filters on.
                Intent intent = new Intent("changeCalibrationPage");
                intent.putExtra("selectCalibration", "step_two");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                intent.putExtra("selectCalibration", "exit");
                mContext.sendBroadcast(intent);
            }
        });
        return view;
    }
}
