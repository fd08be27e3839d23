/*
 * Lets the user pick a body weight on two wheels, one for the number and one for the unit (lbs or
 * kg), and saves it in default shared preferences under "weight" as whole kilograms. On creation
 * it fills the number wheel with a kilogram range and, if a weight is already saved, preloads both
 * wheels, converting to pounds when "unit_system" is the American system. Changing the unit wheel
 * rebuilds the number list for that unit, gated by the isUpdate counter so the preload does not
 * get overwritten. Done converts back to kilograms, commits, and broadcasts a "changeMainProfile"
 * exit; back sends the same exit without saving.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import java.util.ArrayList;

import lorrevan.com.bodymecanix.R;

public class Profile_weight extends Fragment {
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    Context mContext;
    WheelListView wheelview_weight;
    WheelListView wheelview_unit;
    ArrayList<String> listWeight;
    /**
     * Gate for the unit-wheel listener: the list is rebuilt only while this is above zero, and
     * every callback increments it. The preload sets it to -1, so the first two callbacks after
     * that (at -1 and at 0) leave the list alone.
     */
    int isUpdate = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_profile_weight, container, false);
        // Reset on every view creation because the field lives as long as the fragment instance,
        // which can outlast its view.
        isUpdate = 2;
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        listWeight = new ArrayList<>();
        // Default list is kilograms, 35 through 129 (95 entries); the index 1 passed below starts
        // the wheel on 36.
        for (int i = 35;i<130;i++){
            listWeight.add(""+i);
        }
        wheelview_weight = (WheelListView) mView.findViewById(R.id.wheelview_weight);
        wheelview_weight.setItems(listWeight, 1);
        wheelview_weight.setSelectedTextColor(Color.WHITE);
        // One line style object shared by both wheels.
        LineConfig config= new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);//线透明度
        config.setRatio((float) (1.0/5.0));//线比率  参照物 （WheelView.getHeight()）
        config.setThick(ConvertUtils.toPx(getActivity(), 3));  //线粗
        config.setShadowVisible(false);
        wheelview_weight.setLineConfig(config);

        wheelview_unit = (WheelListView) mView.findViewById(R.id.wheelview_unit);
        // Index 1 starts the unit wheel on kg, matching the kilogram list built above.
        wheelview_unit.setItems(new String[]{"lbs","kg"}, 1);
        wheelview_unit.setSelectedTextColor(Color.WHITE);
        wheelview_unit.setLineConfig(config);

        wheelview_unit.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int position, String item) {
                // Position 0 (lbs) gets 70 through 259, any other position gets 35 through 129,
                // the same ranges the preload and the default use.
                if(isUpdate>0) {
                listWeight.clear();
                if (wheelview_unit.getCurrentPosition() == 0) {
                    for (int i = 70; i < 260; i++) {
                        listWeight.add("" + i);
                    }
                }else{
                    for (int i = 35; i < 130; i++) {
                        listWeight.add("" + i);
                    }
                }wheelview_weight.setItems(listWeight);
                }
                // Counted even when the rebuild was skipped, so the negative value set by the
                // preload climbs back and later user changes rebuild normally.
                isUpdate++;
            }
        });

        // The done handler stores kilograms as a string, so an empty value means there is nothing
        // to preload.
        if(!mPrefs.getString("weight","").isEmpty()) {
            try {
                isUpdate=-1;
                // A missing "unit_system" counts as the American system, so the wheels show
                // pounds.
                if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                    wheelview_unit.setSelectedIndex(0);
                    listWeight.clear();
                    for (int i = 70; i < 260; i++) {
                        listWeight.add("" + i);
                    }
                    wheelview_weight.setItems(listWeight,1);
                    for(int i = 0;i<wheelview_weight.getAdapter().getCount();i++){
                        // Stored kilograms are converted and rounded to match a pound entry, e.g.
                        // "80" gives 80 × 2.20462 = 176.37, rounded to 176. A result outside
                        // 70..259 matches nothing and the wheel keeps index 1.
                        if(wheelview_weight.getAdapter().getItem(i).equals(""+(Math.round(Float.parseFloat(mPrefs.getString("weight",""))*2.20462)))){
                            wheelview_weight.setSelectedIndex(i);
                            break;
                        }
                    }
                } else {
                    wheelview_unit.setSelectedIndex(1);
                    // The kilogram path keeps the list built at the top and compares strings
                    // exactly, so "80" matches but "80.5" or "34" leaves the selection at index 1.
                    for(int i = 0;i<wheelview_weight.getAdapter().getCount();i++){
                        if(wheelview_weight.getAdapter().getItem(i).equals(mPrefs.getString("weight",""))){
                            wheelview_weight.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Atalanta", "Weight Err " + e.getMessage());
            }
        }

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pounds are turned back into whole kilograms, e.g. 176 × 0.45359237 = 79.83,
                // saved as "80"; kilograms are saved as the selected entry unchanged.
                if(wheelview_unit.getCurrentPosition()==0){
                    prefsEditor.putString("weight",""+(Math.round(Integer.parseInt(wheelview_weight.getSelectedItem())*0.45359237)));
                }else{
                    prefsEditor.putString("weight",wheelview_weight.getSelectedItem());
                }
                // commit writes synchronously, so the log line below already reads the new value.
                prefsEditor.commit();
                Log.e("Atalanta","Weight -- "+mPrefs.getString("weight",""));
                // Setting the package limits delivery to receivers in this app; goto=exit is the
                // same signal the back button sends.
                Intent gotoExit = new Intent("changeMainProfile");
                gotoExit.putExtra("goto","exit");
                gotoExit.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(gotoExit);
            }
        });

        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without touching the saved weight.
                Intent gotoExit = new Intent("changeMainProfile");
                gotoExit.putExtra("goto","exit");
                gotoExit.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(gotoExit);
            }
        });
        return mView;
    }
}
