/*
 * A profile step where the user picks a body weight on two wheels, one for the number and one for
 * the unit (lbs or kg). Changing the unit refills the shared weight list with a range suited to
 * that unit. Next stores the weight in whole kilograms under "weight" and broadcasts
 * "changeProfilePage" with goto "profile_four". Back goes to "profile_two".
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import java.util.ArrayList;

import lorrevan.com.bodymecanix.R;

public class Profile_three  extends Fragment {

    WheelListView wheelview_weight, wheelview_unit;
    ArrayList<String> listWeight;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    Context mContext;
    /**
     * The unit listener refills the weight list only while this is above 0 and increments it on
     * every call. Because onCreateView resets it to 2, the check passes on each selection.
     */
    int isUpdate = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_three, container, false);
        isUpdate = 2;
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        // ToolBar
        ((TextView)view.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_profile));
        view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);
        listWeight = new ArrayList<>();
        // The starting list holds 35 to 129 as strings, the kilogram range, so index i shows the
        // value 35 + i.
        for (int i = 35; i < 130; i++) {
            listWeight.add(""+i);
        }
        wheelview_weight = (WheelListView) view.findViewById(R.id.wheelview_weight);
        wheelview_weight.setItems(listWeight, 1);
        wheelview_weight.setSelectedTextColor(Color.WHITE);
        // One line style (white, alpha 100, a ratio of 1/5, no shadow) is built once and shared by
        // both wheels.
        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio((float) (1.0/5.0));
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_weight.setLineConfig(config);

        wheelview_unit = (WheelListView) view.findViewById(R.id.wheelview_unit);
        // Later code relies on position 0 being "lbs" and position 1 being "kg".
        wheelview_unit.setItems(new String[]{"lbs", "kg"}, 1);
        wheelview_unit.setSelectedTextColor(Color.WHITE);
        wheelview_unit.setLineConfig(config);
        wheelview_unit.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                if (isUpdate > 0) {
                    listWeight.clear();
                    // For lbs the list holds 70 to 259, otherwise 35 to 129. The pound range
                    // starts near the same body weight, because 70 lbs is about 32 kg.
                    if (wheelview_unit.getCurrentPosition() == 0) {
                        for (int i = 70; i < 260; i++) {
                            listWeight.add(""+i);
                        }
                    }
                    else {
                        for (int i = 35; i < 130; i++) {
                            listWeight.add(""+i);
                        }
                    }
                    wheelview_weight.setItems(listWeight, 1);
                }
                isUpdate++;
            }
        });

        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pounds are converted to rounded kilograms, so 150 lbs times 0.45359237 is 68.04,
                // which is stored as "68". Either branch therefore stores kilograms.
                if (wheelview_unit.getCurrentPosition() == 0) {
                    prefsEditor.putString("weight", ""+Math.round(Integer.parseInt(wheelview_weight.getSelectedItem())*0.45359237));
                }
                else {
                    prefsEditor.putString("weight", wheelview_weight.getSelectedItem());
                }
                // The weight is committed before the page-change broadcast, so the next step sees
                // the saved value.
                prefsEditor.commit();
                Intent it = new Intent("changeProfilePage");
                it.putExtra("goto", "profile_four");
                mContext.sendBroadcast(it);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent("changeProfilePage");
                it.putExtra("goto", "profile_two");
                mContext.sendBroadcast(it);
            }
        });

        return view;
    }

}
