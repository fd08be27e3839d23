/*
 * Middle step of the lost-password flow, which shows the email the reset code went to and lets the
 * user resend the code or go on. The address and the code both live in default shared preferences
 * under "email" and "code", first written by LostPasswd_two. Resending repeats the reset_password
 * POST. On a reply that parses, it overwrites "email", "username" and "code", so the check in
 * LostPasswd_four compares against the newest code. Navigation, including moving on to step_four,
 * is only a "changeLostPwdPage" broadcast, and no request is made when continuing.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;

public class LostPasswd_three extends Fragment {
    View lyt_loading;
    Context mContext;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences mPrefs;

    public LostPasswd_three() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost_passwd_three, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        ((TextView) view.findViewById(R.id.send_address)).setText(mPrefs.getString("email", ""));

        lyt_loading = view.findViewById(R.id.lyt_loading);

        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "step_four");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "reset_password"));
                params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
                params.add(new BasicNameValuePair("serial", Build.SERIAL));

                lyt_loading.setVisibility(View.VISIBLE);

                new SendPost(params, new CallBack() {
                    public void run(Object result) {
                        lyt_loading.setVisibility(View.GONE);
                        // The response carries the reset code, so its content is not logged
                        Log.i("Atalanta", "result received");
                        try{
                            String[] sep = new JSONObject((String) result).getJSONArray("result").getJSONArray(0).get(0).toString().split(" ");
                            prefsEditor.putString("email", sep[0]);
                            prefsEditor.putString("username", sep[1]);
                            prefsEditor.putString("code", sep[2]);
                            // commit stores the three values synchronously before the confirmation
                            // toast is shown.
                            prefsEditor.commit();
                            Toast.makeText(mContext, getString(R.string.send), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Log.e(getString(R.string.app_name), "Err Lost :: " + e.getMessage());
                            Toast.makeText(mContext, getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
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
                intent.putExtra("goto", "step_two");
                mContext.sendBroadcast(intent);
            }
        });

    return view;
    }

}
