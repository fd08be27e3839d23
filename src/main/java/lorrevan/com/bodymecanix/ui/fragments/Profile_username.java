/*
 * A screen for changing the username stored under "username". It shows the current value and lets
 * the user type a new one. Both the done button and Enter or D-pad center on the new-name field
 * call done(), which saves a non-empty name and then broadcasts "changeMainProfile" with goto
 * "exit". Back sends the same exit broadcast without saving.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

public class Profile_username extends Fragment {

    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    Context mContext;
    /**
     * The view is kept in a field because done() reads the new-name field from it outside
     * onCreateView.
     */
    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile_username, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        ((TextView) mView.findViewById(R.id.current_username)).setText(mPrefs.getString("username",""));
        ((TextView) mView.findViewById(R.id.current_username)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) mView.findViewById(R.id.new_username)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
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

        mView.findViewById(R.id.new_username).setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down is handled, so one press of Enter calls done() once rather than
                // again on key-up.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {

                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            done();
                            // Returning true consumes the Enter or center key. Other keys return
                            // false and reach the text field normally.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        return mView;
    }

    public void done() {
        // A blank new name leaves the stored username unchanged and shows no toast, but the exit
        // broadcast below is still sent.
        if(!((EditText)mView.findViewById(R.id.new_username)).getText().toString().isEmpty()) {
            prefsEditor.putString("username", ((EditText)mView.findViewById(R.id.new_username)).getText().toString());
            // The new name is committed synchronously before the exit broadcast is sent.
            prefsEditor.commit();
            Toast.makeText(mContext, getString(R.string.save), Toast.LENGTH_SHORT).show();
        }
        Intent it = new Intent("changeMainProfile");
        it.putExtra("goto", "exit");
        mContext.sendBroadcast(it);
    }

}
