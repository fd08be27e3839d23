/*
 * Final profile step: the user picks an activity level on a wheel, and done sends the whole stored
 * profile to a server. onCreateView fills the wheel with five labels, preselects the stored
 * "level" preference when it matches one of them, and hides the top-right icon. Done shows the lyt
 * view and posts email, genre, birthday, weight, height, the selected level and the device serial
 * through SendPost. In its callback it hides lyt again, then either broadcasts "changeProfilePage"
 * with goto "finish" or shows an error toast. Back broadcasts goto "profile_four".
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;

public class Profile_five extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    WheelListView wheelview_level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_five, container, false);

        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        wheelview_level = (WheelListView) view.findViewById(R.id.wheelview_level);
        // Four labels come from string resources, while "Normal" is a fixed literal. A stored
        // level is found again only if its text equals a label in the current language.
        wheelview_level.setItems(new String[]{getString(R.string.low),getString(R.string.moderate),"Normal",getString(R.string.vigorous),getString(R.string.extreme)}, 1);
        wheelview_level.setSelectedTextColor(Color.WHITE);

        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio(0.2f);
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_level.setLineConfig(config);

        if (!mPrefs.getString("level", "").isEmpty()) {
            try {
                // The loop has no break, so if several entries matched, the last one would be
                // selected. With no match, the wheel keeps its initial position.
                for (int i = 0; i < wheelview_level.getAdapter().getCount(); i++) {
                    if (wheelview_level.getAdapter().getItem(i).equals("" + mPrefs.getString("level", "")))
                        wheelview_level.setSelectedIndex(i);
                }
            } catch (Exception e) {
                Log.e("Atalanta", "level Err " + e.getMessage());
            }
        }

        ((TextView)view.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_profile));
        view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.lyt).setVisibility(View.VISIBLE);
                // The first five values are read from preferences, with empty strings for any not
                // yet stored; birthday and email are the ones the age and email screens save. Only
                // level comes from this screen, and it is sent without being written to
                // preferences here.
                ArrayList params = new ArrayList<>();
                params.add(new BasicNameValuePair("action", "update_profile"));
                params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
                params.add(new BasicNameValuePair("genre", mPrefs.getString("genre", "")));
                params.add(new BasicNameValuePair("birthday", mPrefs.getString("birthday", "")));
                params.add(new BasicNameValuePair("weight", mPrefs.getString("weight", "")));
                params.add(new BasicNameValuePair("height", mPrefs.getString("height", "")));
                params.add(new BasicNameValuePair("level", wheelview_level.getSelectedItem()));
                params.add(new BasicNameValuePair("serial",Build.SERIAL));

                new SendPost(params,new CallBack() {
                    @Override
                    public void run(Object result) {
                        view.findViewById(R.id.lyt).setVisibility(View.GONE);
                        // Success means the response text contains "success" anywhere. Any other
                        // reply leaves the user on this page with a toast, and lyt is hidden in
                        // both cases.
                        if (((String) result).contains("success")) {

                            Intent intent = new Intent("changeProfilePage");
                            intent.putExtra("goto", "finish");
                            mContext.sendBroadcast(intent);

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();

            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeProfilePage");
                intent.putExtra("goto", "profile_four");
                mContext.sendBroadcast(intent);
            }
        });

        return view;

    }

    public void setText(String mText) {


    }

}
