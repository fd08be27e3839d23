/*
 * Sets up the first page of the profile flow. It blanks the cached profile fields and covers the
 * page with an overlay while a "login" request fetches the stored profile. The reply refills the
 * cache and preselects the "female" button if it applies. Next commits the chosen genre and
 * broadcasts "changeProfilePage" with goto "profile_two", and back broadcasts goto "exit" for the
 * receiver to act on.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;

public class Profile_one extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.fragment_profile_one, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        ((TextView) mView.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_profile));
        // The profile fields are blanked before the fetch so that later pages see empty values,
        // not another session's data, if the request fails.
        prefsEditor.putString("genre", "");
        prefsEditor.putString("birthday", "");
        prefsEditor.putString("weight", "");
        prefsEditor.putString("height", "");
        prefsEditor.putString("level", "");
        prefsEditor.commit();
        // The overlay's empty click listener swallows taps so the form can't be used while the
        // request is pending.
        mView.findViewById(R.id.lyt).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("action", "login"));
        params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
        params.add(new BasicNameValuePair("password", mPrefs.getString("password", "")));
        params.add(new BasicNameValuePair("serial", Build.SERIAL));
        new SendPost(params, new CallBack() {
            @Override
            public void run(Object result) {
                // The overlay is hidden as soon as any reply arrives, whether the request
                // succeeded or not.
                mView.findViewById(R.id.lyt).setVisibility(View.GONE);
                // As on the main profile page, "lastname" in the reply marks a returned user
                // record; anything else shows the error toast and leaves the blanked cache.
                if (((String) result).contains("lastname")) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result).getJSONArray("result").getJSONArray(0).getJSONObject(0);
                        prefsEditor.putString("genre", jsonObject.getString("genre"));
                        prefsEditor.putString("birthday", jsonObject.getString("birthday"));
                        prefsEditor.putString("weight", jsonObject.getString("weight"));
                        prefsEditor.putString("height", jsonObject.getString("height"));
                        prefsEditor.putString("level", jsonObject.getString("level"));
                        prefsEditor.commit();
                        // Only "female" changes the radio selection; any other value keeps the
                        // layout's default choice.
                        if (jsonObject.getString("genre").equals("female")) {
                            ((RadioButton) mView.findViewById(R.id.female)).setChecked(true);
                        }
                    } catch (Exception e) {
                        Log.e("Atalanta", "Read Err " + e.getMessage());
                        Toast.makeText(mContext, mContext.getString(R.string.error_reading_information), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.error_reading_information), Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
        mView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "male" is written first and replaced only when the female button is checked, so
                // an empty selection also saves "male".
                prefsEditor.putString("genre", "male");
                if (((RadioGroup) mView.findViewById(R.id.sexGroup)).getCheckedRadioButtonId() == R.id.female)
                    prefsEditor.putString("genre", "female");
                prefsEditor.commit();
                Intent intent = new Intent("changeProfilePage");
                intent.putExtra("goto", "profile_two");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeProfilePage");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });
        return mView;
    }

    public void setText(String item) {
    }
}
