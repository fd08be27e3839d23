/*
 * Second step of the lost-password flow, which takes an email or username and asks the server to
 * start a reset. SendPost carries a reset_password POST with the typed text and Build.SERIAL. The
 * reply decides between showing an error in the single message label and moving on. On success the
 * email, username and reset code from the reply are saved to default shared preferences, where
 * LostPasswd_three and LostPasswd_four read them, and "changeLostPwdPage" is broadcast with goto
 * "step_three".
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;

public class LostPasswd_two extends Fragment {
    View lyt_loading;
    Context mContext;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences mPrefs;
    EditText enter_email_username;
    TextView msg;
    Button reset;

    public LostPasswd_two() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost_passwd_two, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        lyt_loading = view.findViewById(R.id.lyt_loading);
        // One label, could_not_find_address, is reused for all three messages here (unknown user,
        // unknown error and empty input), and its text is set each time before it is shown.
        msg = (TextView) view.findViewById(R.id.could_not_find_address);

        enter_email_username = (EditText) view.findViewById(R.id.enter_email_username);
        // Any edit hides the message, whatever text it holds at the time.
        enter_email_username.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                msg.setVisibility(View.GONE);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        reset = (Button) view.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is rejected; a field of spaces is not empty and is sent as
                // typed.
                if (!enter_email_username.getText().toString().isEmpty()){
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("action", "reset_password"));
                    // The typed text goes in the "email" parameter whether the user entered an
                    // email or a username.
                    params.add(new BasicNameValuePair("email", enter_email_username.getText().toString()));
                    params.add(new BasicNameValuePair("serial", Build.SERIAL));
                    lyt_loading.setVisibility(View.VISIBLE);
                    new SendPost(params, new CallBack() {
                        public void run(Object result) {
                            lyt_loading.setVisibility(View.GONE);
                            // no_found_user is tested on the raw text before any JSON parsing, so
                            // that reply shows the not-found text rather than the generic error.
                            if (((String) result).contains("no_found_user")){
                                msg.setText(getString(R.string.could_not_find_address));
                                msg.setVisibility(View.VISIBLE);
                            }else {
                                try{
                                // This is the same parse as the resend in LostPasswd_three: the
                                // first element of the first array in "result" is split on spaces
                                // into email, username and code, and fewer than three words throws
                                // and lands in the catch.
                                String[] sep = new JSONObject((String) result).getJSONArray("result").getJSONArray(0).get(0).toString().split(" ");
                                Intent intent = new Intent("changeLostPwdPage");
                                intent.putExtra("goto", "step_three");
                                // The values are committed before the broadcast, so they are
                                // already stored when the next page reads them.
                                prefsEditor.putString("email", sep[0]);
                                prefsEditor.putString("username", sep[1]);
                                prefsEditor.putString("code", sep[2]);
                                prefsEditor.commit();
                                mContext.sendBroadcast(intent);
                                }catch (Exception e){
                                    Log.e(getString(R.string.app_name), "Err Lost :: " + e.getMessage());
                                    msg.setText(getString(R.string.unknow_error));
                                    msg.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }).execute();
                }else{
                    msg.setText(getString(R.string.enter_email_username));
                    msg.setVisibility(View.VISIBLE);
                }
            }
        });


        view.findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "sign_up");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "step_one");
                mContext.sendBroadcast(intent);
            }
        });

    return view;
    }

}
