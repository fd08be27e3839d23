/*
 * Saves the gender choice under "genre" as "male" or "female", shows the save toast, and
 * broadcasts "changeMainProfile" with goto "exit". Back sends the same exit broadcast without
 * writing anything.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;

public class Profile_sex extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.fragment_profile_sex, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "male" is put first as the default, and the later put on the same editor
                // overrides it. So any state other than the female button being checked, including
                // no button checked, stores "male".
                prefsEditor.putString("genre", "male");
                if (((RadioGroup) mView.findViewById(R.id.sexGroup)).getCheckedRadioButtonId() == R.id.female) {
                    prefsEditor.putString("genre", "female");
                }
                prefsEditor.commit();
                Toast.makeText(mContext, getString(R.string.save), Toast.LENGTH_SHORT).show();
                // This is the same broadcast that back sends, so done differs from back only by
                // the save and the toast.
                Intent it = new Intent("changeMainProfile");
                it.putExtra("goto", "exit");
                mContext.sendBroadcast(it);
            }
        });

        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent("changeMainProfile");
                it.putExtra("goto", "exit");
                mContext.sendBroadcast(it);
            }
        });

        return mView;
    }

    public void setText(String item) {}

}
