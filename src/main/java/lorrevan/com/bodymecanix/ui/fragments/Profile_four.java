/*
 * Lets the user set a height during the profile flow, using four wheels: a whole value, a unit
 * label, a second value, and an inch/cm switch. Changing the switch rebuilds the first wheel's
 * list and relabels the second wheel. If a height is already stored in preferences, it is restored
 * onto the metric wheels. Next saves the chosen height in metres and asks for page "profile_five"
 * by broadcast. Back asks for "profile_three".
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
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import java.util.ArrayList;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.Constants;

public class Profile_four extends Fragment {
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Wheel one holds the whole units, two shows "m" or "ft", three holds 1 to 99, and four picks
     * inch (index 0) or cm (index 1). The click handler reads four's position to decide how to
     * combine one and three.
     */
    WheelListView wheelview_one, wheelview_two, wheelview_three, wheelview_four;

    /**
     * listOne backs the first wheel and is cleared and refilled by the unit listener. listTwo is
     * built once and keeps 1 to 99 in both unit systems.
     */
    ArrayList<String> listOne, listTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_profile_four, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        TextView title = mView.findViewById(R.id.title_toolbar);
        title.setText(getString(R.string.your_profile));
        mView.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);

        // The page starts on metres and centimetres, as the unit wheel does.
        listOne = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            listOne.add(""+i);
        wheelview_one = mView.findViewById(R.id.wheelview_one);
        // Index 1 starts this wheel on "1", the second of "0", "1", "2".
        wheelview_one.setItems(listOne, 1);
        wheelview_one.setSelectedTextColor(0xFFFFFFFF);
        // One LineConfig is shared by all four wheels: white lines at alpha 100, ratio one fifth,
        // no shadow, and a thickness of 3 converted to pixels for the activity's screen.
        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio((1.0f / 5.0f));
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_one.setLineConfig(config);

        wheelview_two = mView.findViewById(R.id.wheelview_two);
        wheelview_two.setItems(new String[]{"m"}, 1);
        wheelview_two.setSelectedTextColor(0xFFFFFFFF);
        wheelview_two.setLineConfig(config);

        listTwo = new ArrayList<>();
        for (int i = 1; i <= 99; i++)
            listTwo.add(""+i);
        wheelview_three = mView.findViewById(R.id.wheelview_three);
        // Index 1 is the second item, "2", because this list starts at 1.
        wheelview_three.setItems(listTwo, 1);
        wheelview_three.setSelectedTextColor(0xFFFFFFFF);
        wheelview_three.setLineConfig(config);

        wheelview_four = mView.findViewById(R.id.wheelview_four);
        // Index 1 selects "cm". The listener is attached only below, so this starting choice does
        // not rebuild the first wheel.
        wheelview_four.setItems(new String[]{"inch", "cm"}, 1);
        wheelview_four.setSelectedTextColor(0xFFFFFFFF);
        wheelview_four.setLineConfig(config);

        // The listener reads the wheel's current position rather than the index argument. Inch
        // gives "ft" and feet 1 to 7, and cm gives "m" and 0 to 2. Either way the first wheel
        // reselects index 1, so it lands on "2" feet or "1" metre, and the third wheel keeps its
        // list.
        wheelview_four.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                listOne.clear();
                if (wheelview_four.getCurrentPosition() == 0) {
                    wheelview_two.setItems(new String[]{"ft"}, 1);
                    for (int i = 1; i < 8; i++)
                        listOne.add(""+i);
                }
                else {
                    wheelview_two.setItems(new String[]{"m"}, 1);
                    for (int i = 0; i < 3; i++)
                        listOne.add(""+i);
                }
                wheelview_one.setItems(listOne, 1);
            }
        });

        // A missing key returns the "" default, so restoring is skipped and the starting
        // selections stay.
        if (!mPrefs.getString("height", "").isEmpty()) {
            try {
                for (int i = 0; i < wheelview_one.getAdapter().getCount(); i++) {
                    // The stored height is in metres, so a value like "1.05" selects "1" here and
                    // "5" (its centimetres) on the third wheel. Text that is no number throws, and
                    // the catch leaves the third wheel at its default.
                    if (wheelview_one.getAdapter().getItem(i).equals(""+mPrefs.getString("height", "").split("\\.")[0])) {
                        wheelview_one.setSelectedIndex(i);
                        break;
                    }
                }

                for (int i = 0; i < wheelview_three.getAdapter().getCount(); i++) {
                    // Example: "2.5" gives 250 % 100 = 50 and selects "50". A whole value such as
                    // "2.0" gives "0", which the 1 to 99 list lacks, so no item matches and the
                    // wheel is left as it was.
                    if (wheelview_three.getAdapter().getItem(i).equals(""+Math.round(Float.parseFloat(mPrefs.getString("height", "")) * 100) % 100)) {
                        wheelview_three.setSelectedIndex(i);
                        break;
                    }
                }
            } catch (Exception e) {Log.e("Atalanta", "height Err "+e.getMessage());}
        }

        // Every item on wheels one and three is numeric text, so the parse calls below get digits.
        mView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index 0 means imperial, so feet and inches are converted to metres. Otherwise
                // metres and centimetres are added up, so 1 and 5 store "1.05".
                if (wheelview_four.getCurrentPosition() == 0)
                    prefsEditor.putString("height", ""+ Constants.feetToMeter(Integer.parseInt(wheelview_one.getSelectedItem()), Float.parseFloat(wheelview_three.getSelectedItem())));
                else
                    prefsEditor.putString("height", ""+(Integer.parseInt(wheelview_one.getSelectedItem()) * 100 + Integer.parseInt(wheelview_three.getSelectedItem())) / 100f);
                // commit writes synchronously, so the height is stored before the page-change
                // broadcast goes out.
                prefsEditor.commit();

                Intent intent = new Intent("changeProfilePage");
                intent.putExtra("goto", "profile_five");
                mContext.sendBroadcast(intent);
            }
        });

        // Back saves nothing, so any wheel changes made on this page are dropped.
        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeProfilePage");
                intent.putExtra("goto", "profile_three");
                mContext.sendBroadcast(intent);
            }
        });

        return mView;
    }
}
