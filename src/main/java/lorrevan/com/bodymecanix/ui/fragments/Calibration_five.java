/*
 * Shows the fifth calibration page: it inflates its layout, gives three text views a light Roboto
 * face loaded from the app assets, hides one image and wires two buttons. The fragment never
 * replaces itself; it only broadcasts an Intent with action changeCalibrationPage whose
 * selectCalibration extra names the step to show. Next asks for step_six and back asks for
 * step_four.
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

public class Calibration_five extends Fragment {
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibration_five, container, false);
        // Kept in a field because both click listeners send their broadcasts through it after
        // onCreateView has returned.
        mContext = getContext();

        ((TextView) view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text3)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        // The layout keeps imageView9, but this page hides it at once.
        view.findViewById(R.id.imageView9).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                // Only this step name differs between the pages' next buttons; here it moves
                // forward one step.
                intent.putExtra("selectCalibration", "step_six");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeCalibrationPage");
                // Back moves one step lower, so the pages form a chain that goes both ways.
                intent.putExtra("selectCalibration", "step_four");
                mContext.sendBroadcast(intent);
            }
        });
        return view;
    }

    public void setText(String text) {
    }
}
