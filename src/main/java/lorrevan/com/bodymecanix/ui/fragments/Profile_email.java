/*
 * Shows the stored "email" preference and lets the user type a new one. The done button, and an
 * Enter or D-pad center press in the new_email field, both call done(). done() saves the field
 * only when it holds text and then broadcasts "changeMainProfile" with goto "exit"; back sends the
 * same broadcast without saving.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;

public class Profile_email extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile_email, container, false);

        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        ((TextView)mView.findViewById(R.id.current_email)).setText(mPrefs.getString("email",""));

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });

        mView.findViewById(R.id.new_email).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event triggers done() and is consumed. The matching key-up and
                // every other key return false, so the field handles them normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            done();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        return mView;

    }

    /**
     * An empty field keeps the old address and shows no toast, but still leaves the page.
     * Non-empty text is stored exactly as typed, and commit writes it before the broadcast is
     * sent.
     */
    public void done(){
        if (!((EditText)mView.findViewById(R.id.new_email)).getText().toString().isEmpty()) {
            prefsEditor.putString("email", ((EditText)mView.findViewById(R.id.new_email)).getText().toString());
            prefsEditor.commit();
            Toast.makeText(mContext, getString(R.string.save), Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent("changeMainProfile");
        intent.putExtra("goto", "exit");
        mContext.sendBroadcast(intent);
    }

}
