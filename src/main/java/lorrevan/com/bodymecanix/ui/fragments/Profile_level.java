/*
 * Shows one wheel of five activity levels and stores the chosen one under the "level" preference.
 * On opening, the wheel starts on the second label, then moves to whichever label equals the
 * stored text. Done saves the selected label, shows a toast and broadcasts "changeMainProfile"
 * with goto "exit". Back sends the same broadcast without saving.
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
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import lorrevan.com.bodymecanix.R;

public class Profile_level extends Fragment {
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    WheelListView wheelview_level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_profile_level, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        wheelview_level = mView.findViewById(R.id.wheelview_level);
        // Index 1 starts on the moderate label. The items are the displayed text, so this text is
        // also what gets stored.
        wheelview_level.setItems(new String[]{getString(R.string.low), getString(R.string.moderate), "Normal", getString(R.string.vigorous), getString(R.string.extreme)}, 1);
        wheelview_level.setSelectedTextColor(0xFFFFFFFF);

        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio((1.0f / 5.0f));
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_level.setLineConfig(config);
        // A stored value is compared with each label in turn. With no break in the loop, a later
        // match would override an earlier one. A value saved under different label text, such as
        // another language's strings, matches nothing, and index 1 stays.
        if (!mPrefs.getString("level", "").isEmpty()) {
            try {
                for (int i = 0; i < wheelview_level.getAdapter().getCount(); i++) {
                    if (wheelview_level.getAdapter().getItem(i).equals(""+mPrefs.getString("level", "")))
                        wheelview_level.setSelectedIndex(i);
                }
            } catch (Exception e) {Log.e("Atalanta", "level Err "+e.getMessage());}
        }

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label itself is stored, not its index.
                prefsEditor.putString("level", wheelview_level.getSelectedItem());
                prefsEditor.commit();
                Toast.makeText(mContext, getString(R.string.save), Toast.LENGTH_SHORT).show();

                Intent goto_main = new Intent("changeMainProfile");
                goto_main.putExtra("goto", "exit");
                mContext.sendBroadcast(goto_main);
            }
        });

        // Back leaves the stored level unchanged.
        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendLevel = new Intent("changeMainProfile");
                sendLevel.putExtra("goto", "exit");
                mContext.sendBroadcast(sendLevel);

            }
        });

        return mView;
    }
}
