/*
 * Final step of a lost-password flow, which checks a new password and reset code and then asks the
 * server to store the password. The typed code is compared with the "code" string in default
 * shared preferences, which LostPasswd_two and LostPasswd_three write from the server's reset
 * reply. If every check passes, SendPost carries an update_password POST with the stored email,
 * the new password and Build.SERIAL. Its callback saves the password locally and broadcasts
 * "changeLostPwdPage" with goto "step_five". Every page change, including back and sign-in, is
 * requested through that same broadcast action with a different goto value.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;

public class LostPasswd_four extends Fragment {
    /**
     * mView is kept as a field because the text watchers, the click listeners and the network
     * callback all look up views through it after onCreateView has returned.
     */
    View mView;
    Context mContext;
    EditText reset_code, new_passwd,confirm_password;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences mPrefs;

    public LostPasswd_four() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_lost_passwd_four, container, false);
        mContext = getContext();

        // The same default preferences hold the "email" and "code" written by the earlier steps;
        // the editor is created once here and reused by the success callback.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        reset_code = (EditText) mView.findViewById(R.id.reset_code);
        // Editing the code hides the wrong-code and mismatch labels but leaves the length label as
        // it is.
        reset_code.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mView.findViewById(R.id.incorrect_code).setVisibility(View.GONE);
                mView.findViewById(R.id.password_not_match).setVisibility(View.GONE);
                }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}});

        new_passwd = (EditText) mView.findViewById(R.id.new_passwd);
        // Editing either password field hides the length and mismatch labels, so an error stays
        // visible only until the user changes one of the inputs it refers to.
        new_passwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mView.findViewById(R.id.password_least_char_long).setVisibility(View.GONE);
                mView.findViewById(R.id.password_not_match).setVisibility(View.GONE);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}});


        confirm_password = (EditText) mView.findViewById(R.id.confirm_password);
        confirm_password.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mView.findViewById(R.id.password_least_char_long).setVisibility(View.GONE);
                mView.findViewById(R.id.password_not_match).setVisibility(View.GONE);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}});

        reset_code.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        new_passwd.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        confirm_password.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));

        mView.findViewById(R.id.set_new_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checks run in a fixed order and only the first failure is shown: a 6-character
                // password with a wrong code shows only password_least_char_long, while a
                // 7-character password passes the length test and moves on to the code check.
                if (new_passwd.getText().toString().length() < 7)
                    mView.findViewById(R.id.password_least_char_long).setVisibility(View.VISIBLE);
                else if (!reset_code.getText().toString().equals(mPrefs.getString("code", "")))
                    mView.findViewById(R.id.incorrect_code).setVisibility(View.VISIBLE);
                else if (!new_passwd.getText().toString().equals(confirm_password.getText().toString()))
                    mView.findViewById(R.id.password_not_match).setVisibility(View.VISIBLE);
                else {
                    // lyt stays visible while the request runs and is hidden first thing in the
                    // callback, whatever the reply.
                    mView.findViewById(R.id.lyt).setVisibility(View.VISIBLE);
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("action", "update_password"));
                    params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
                    // confirm_password is sent, and at this point it equals new_passwd because of
                    // the check above.
                    params.add(new BasicNameValuePair("password", confirm_password.getText().toString()));
                    params.add(new BasicNameValuePair("serial", Build.SERIAL));
                    new SendPost(params, new CallBack() {
                        public void run(Object result) {
                            mView.findViewById(R.id.lyt).setVisibility(View.GONE);
                            // Any reply text without "no_found_user" counts as success; otherwise
                            // the callback only hides lyt and the page stays as it is.
                            if (!((String) result).contains("no_found_user")) {
                                // commit writes synchronously, so the new password is stored
                                // before the step_five broadcast is sent.
                                prefsEditor.putString("password", confirm_password.getText().toString());
                                prefsEditor.commit();
                                Intent intent = new Intent("changeLostPwdPage");
                                intent.putExtra("goto", "step_five");
                                mView.findViewById(R.id.password_least_char_long).setVisibility(View.GONE);
                                mView.findViewById(R.id.password_not_match).setVisibility(View.GONE);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }).execute();
                    }
                }
        });

        // Back asks for step_three, the page that shows where the code was sent.
        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "step_three");
                mContext.sendBroadcast(intent);
            }
        });

        mView.findViewById(R.id.back_sign_In).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "back_sign_In");
                mContext.sendBroadcast(intent);
            }
        });

    return mView;
    }
}
