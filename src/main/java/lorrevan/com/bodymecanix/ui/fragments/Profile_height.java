/*
 * Edits the stored height on its own screen, with the same four-wheel layout as the profile flow.
 * Here the value lists follow the "unit_system" preference, and the two unit wheels are kept in
 * step. Turning either unit wheel moves the other to the same index and rebuilds both value lists.
 * A shared counter, isUpdate, decides which of those callbacks actually rebuild. A stored height
 * is restored as feet and inches or as metres and centimetres, depending on the unit system. Done
 * saves the height in metres, and both Done and Back broadcast "changeMainProfile" with goto
 * "exit".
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
import lorrevan.com.bodymecanix.model.utils.Constants;

public class Profile_height extends Fragment {
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    WheelListView wheelview_one, wheelview_two, wheelview_three, wheelview_four;

    ArrayList<String> listOne;
    ArrayList<String> listThree;
    /**
     * Both unit listeners check this counter. A callback rebuilds the lists only while it is above
     * zero, and every callback raises it by one, so a negative value suppresses a fixed number of
     * callbacks. From the start value of 2, every callback rebuilds.
     */
    int isUpdate = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_profile_height, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        listOne = new ArrayList<>();
        listThree = new ArrayList<>();

        // An unset unit system counts as "system_america": feet 1 to 6 and inches 1 to 12. Any
        // other value gives metres 1 to 2 and centimetres 1 to 99.
        if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
            for (int i = 1; i < 7; i++)
                listOne.add(""+i);
            for (int i = 1; i < 13; i++)
                listThree.add(""+i);
        } else {
            for (int i = 1; i < 3; i++)
                listOne.add(""+i);
            for (int i = 1; i < 100; i++)
                listThree.add(""+i);
        }

        wheelview_one = mView.findViewById(R.id.wheelview_one);
        // Unlike the unit wheels, this wheel is given no starting index.
        wheelview_one.setItems(listOne);
        wheelview_one.setSelectedTextColor(0xFFFFFFFF);
        // One LineConfig is shared by all four wheels: white lines at alpha 100, ratio one fifth,
        // no shadow, and a thickness of 3 converted to pixels.
        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio((1.0f / 5.0f));
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_one.setLineConfig(config);

        wheelview_two = mView.findViewById(R.id.wheelview_two);
        // The unit wheels start on the unit system's units, as the value lists above do.
        wheelview_two.setItems(new String[]{"ft", "m"}, mPrefs.getString("unit_system", "system_america").equals("system_america") ? 0 : 1);
        wheelview_two.setSelectedTextColor(0xFFFFFFFF);
        wheelview_two.setLineConfig(config);
        // When the rebuild runs, this wheel puts the inch/cm wheel on its own index and refills
        // the lists: 1 to 6 and 1 to 11 for ft, or 1 to 2 and 1 to 99 for m. The listener uses
        // wheelview_four and wheelview_three, which are assigned further down, so it depends on no
        // callback arriving before then.
        wheelview_two.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                Log.e("Atalanta", "wheelview_two "+isUpdate);
                if (isUpdate > 0) {
                    listOne.clear();
                    listThree.clear();

                    if (wheelview_two.getCurrentPosition() == 0) {
                        wheelview_four.setSelectedIndex(0);

                        for (int i = 1; i < 7; i++)
                            listOne.add(""+i);
                        for (int i = 1; i < 12; i++)
                            listThree.add(""+i);
                    }
                    else {
                        wheelview_four.setSelectedIndex(1);
                        for (int i = 1; i < 3; i++)
                            listOne.add(""+i);
                        for (int i = 1; i < 100; i++)
                            listThree.add(""+i);
                    }
                    wheelview_one.setItems(listOne);
                    wheelview_three.setItems(listThree);
                }
                // The counter rises whether or not the rebuild ran, which is how a negative start
                // wears off.
                isUpdate++;
            }
        });

        wheelview_three = mView.findViewById(R.id.wheelview_three);
        wheelview_three.setItems(listThree);
        wheelview_three.setSelectedTextColor(0xFFFFFFFF);
        wheelview_three.setLineConfig(config);

        wheelview_four = mView.findViewById(R.id.wheelview_four);
        // This wheel starts on the same index as the ft/m wheel: 0 for inch, 1 for cm.
        wheelview_four.setItems(new String[]{"inch", "cm"}, wheelview_two.getCurrentPosition());
        wheelview_four.setSelectedTextColor(0xFFFFFFFF);
        wheelview_four.setLineConfig(config);

        // This listener mirrors the ft/m one. It moves the ft/m wheel to its own index and
        // rebuilds both lists under the same isUpdate check.
        wheelview_four.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                Log.e("Atalanta", "wheelview_four "+isUpdate);

                if (isUpdate > 0) {
                    listOne.clear();
                    listThree.clear();

                    if (wheelview_four.getCurrentPosition() == 0) {
                        wheelview_two.setSelectedIndex(0);

                        for (int i = 1; i < 7; i++)
                            listOne.add(""+i);
                        for (int i = 1; i < 12; i++)
                            listThree.add(""+i);
                    }
                    else {
                        wheelview_two.setSelectedIndex(1);
                        for (int i = 1; i < 3; i++)
                            listOne.add(""+i);
                        for (int i = 1; i < 100; i++)
                            listThree.add(""+i);
                    }
                    wheelview_one.setItems(listOne);
                    wheelview_three.setItems(listThree);
                }
                isUpdate++;
            }
        });



        // A missing key returns the "" default, so the wheels keep their starting selections.
        if (!mPrefs.getString("height", "").isEmpty()) {
            try {
                if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                    // The unit wheels already stand on feet and inches, so the two selections at
                    // the end of this branch fire no callbacks, and later unit changes rebuild the
                    // lists.
                    isUpdate = 1;
                    // The converted result is read as feet and inches joined by "-". With a result
                    // such as "5-7.5", the first wheel selects "5" and the third rounds 7.5 to
                    // "8".
                    String height = Constants.centimeterToFeet(mPrefs.getString("height", ""));

                    for (int i = 0; i < wheelview_one.getAdapter().getCount(); i++) {
                        if (wheelview_one.getAdapter().getItem(i).equals(height.split("-")[0])) {
                            wheelview_one.setSelectedIndex(i);
                            break;
                        }
                    }

                    for (int i = 0; i < wheelview_three.getAdapter().getCount(); i++) {
                        if (wheelview_three.getAdapter().getItem(i).equals("" + Math.round(Float.parseFloat(height.split("-")[1])))) {
                            wheelview_three.setSelectedIndex(i);
                            break;
                        }
                    }

                    wheelview_two.setSelectedIndex(0);
                    wheelview_four.setSelectedIndex(0);

                } else {
                    // From -3, the next four callbacks (at -3, -2, -1 and 0) skip the rebuild and
                    // only the fifth runs it. This keeps the metric lists built above through
                    // those callbacks.
                    isUpdate = -3;

                    for (int i = 0; i < wheelview_one.getAdapter().getCount(); i++) {
                        // The value in metres gives the whole metres here and its centimetres on
                        // the third wheel. Text that is no number throws into the catch below.
                        if (wheelview_one.getAdapter().getItem(i).equals(""+mPrefs.getString("height", "").split("\\.")[0])) {
                            wheelview_one.setSelectedIndex(i);
                            break;
                        }
                    }

                    for (int i = 0; i < wheelview_three.getAdapter().getCount(); i++) {
                        // Example: "1.75" gives 175 % 100 = 75 and selects "75". A height under
                        // one metre, such as "0.95", matches nothing on the first wheel, whose
                        // metric list starts at 1.
                        if (wheelview_three.getAdapter().getItem(i).equals(""+Math.round(Float.parseFloat(mPrefs.getString("height", "")) * 100) % 100)) {
                            wheelview_three.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {Log.e("Atalanta", "height Err "+e.getMessage());}
        }

        // Done stores the height and commits it synchronously. It then logs the stored value read
        // back from preferences and broadcasts the exit request.
        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Metric adds up metres and centimetres, so 1 m 5 cm stores "1.05", in metres as
                // the imperial branch stores.
                if (wheelview_four.getCurrentPosition() == 0)
                    prefsEditor.putString("height", ""+ Constants.feetToMeter(Integer.parseInt(wheelview_one.getSelectedItem()), Float.parseFloat(wheelview_three.getSelectedItem())));
                else
                    prefsEditor.putString("height", ""+(Integer.parseInt(wheelview_one.getSelectedItem()) * 100 + Integer.parseInt(wheelview_three.getSelectedItem())) / 100f);

                prefsEditor.commit();
                Log.e("Atalanta", "height -- "+mPrefs.getString("height", ""));

                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });

        // Back sends the same exit broadcast without writing anything, so unsaved wheel changes
        // are dropped.
        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });

        return mView;
    }
}
