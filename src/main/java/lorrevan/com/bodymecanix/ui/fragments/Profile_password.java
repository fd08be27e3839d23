/*
 * A screen for changing the password stored under "password" in the app's default shared
 * preferences. When done is pressed, the current-password entry must equal the stored value and
 * the confirmation must equal the new password; only then is the new value committed. On success
 * it sends a "changeMainProfile" broadcast with goto "exit". Back sends the same broadcast without
 * saving anything.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;

public class Profile_password extends Fragment {

    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.fragment_profile_password, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        ((TextView) mView.findViewById(R.id.current_password)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) mView.findViewById(R.id.new_password)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) mView.findViewById(R.id.confirm_password)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpass = ((EditText)mView.findViewById(R.id.current_password)).getText().toString();
                String pass = ((EditText)mView.findViewById(R.id.new_password)).getText().toString();
                String passconfirm = ((EditText)mView.findViewById(R.id.confirm_password)).getText().toString();
                // The current password is checked before anything else, so a wrong current entry
                // stops at its toast even if the new fields are also wrong.
                if (oldpass.equals(mPrefs.getString("password", ""))) {
                    // A blank new password skips both saving and the confirmation check but still
                    // falls through to the exit broadcast. With a correct current password, that
                    // makes a blank new field act like back.
                    if (!pass.isEmpty()) {
                        if (pass.equals(passconfirm)) {
                            prefsEditor.putString("password", pass);
                            // commit writes synchronously, so the saved value is in place before
                            // the exit broadcast goes out.
                            prefsEditor.commit();
                            Toast.makeText(mContext, getString(R.string.save), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(mContext, getString(R.string.confirmation_password_incorrect), Toast.LENGTH_SHORT).show();
                            // Returning here skips the exit broadcast, so the screen stays open
                            // and the user can retype.
                            return;
                        }
                    }
                }
                else {
                    Toast.makeText(mContext, getString(R.string.current_password_incorrect), Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is reached only after a successful save or a blank new password with a
                // correct current one.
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
