/*
 * Last step of the registration flow: it takes the password, then sends the account to the server.
 * Done, or Enter in the field, rejects an empty password; otherwise nextPage commits it as
 * password_new and posts action add_user with the pending email, username and password from
 * default shared preferences plus the device serial, showing the lyt panel while waiting. The
 * reply decides the outcome: "user_add" copies the pending values to the permanent keys and
 * broadcasts finish, "already_user" reveals the lyt2 panel with close, reset and sign-in links,
 * and anything else shows a toast. Back returns to step_two through the same "changeRegisterPage"
 * broadcast.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;
import lorrevan.com.bodymecanix.ui.activities.LoginActivity;
import lorrevan.com.bodymecanix.ui.activities.LostPasswdActivity;

public class Register_three extends Fragment {
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    EditText password;
    ImageView clean_password;
    Context mContext;
    /**
     * Kept as a field because nextPage and the request callback look up views after onCreateView
     * returns.
     */
    View mView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_signin_three, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        password = (EditText) mView.findViewById(R.id.password);
        clean_password = (ImageView) mView.findViewById(R.id.clean_password);
        password.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!password.getText().toString().isEmpty()) {
                    clean_password.setVisibility(View.VISIBLE);
                } else {
                    clean_password.setVisibility(View.GONE);
                }
            }
        });

        clean_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle compares the input type for exact equality with the bare password
                // variation: any other type switches to it with the hide icon, and that exact type
                // switches to text class plus password variation with the show icon.
                if(password.getInputType()!= InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    clean_password.setBackgroundResource(R.drawable.ic_hide_psswd);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    clean_password.setBackgroundResource(R.drawable.ic_show_psswd);
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
             // Key-down only, so a single Enter submits once; other keys return false and reach
             // the field.
             if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            // Enter does what the done button does, with its empty-field check.
                            mView.findViewById(R.id.done).performClick();
                            return true;
                        }default:
                            break;
                    }
                }
                return false;
            }
        });

        mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; length and content are not.
                if (password.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, mContext.getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
                }else{
                    nextPage();
                }
            }
        });

        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoBack = new Intent("changeRegisterPage");
                // Back goes to step_two, the step before this one, not to exit.
                gotoBack.putExtra("selectRegister", "step_two");
                gotoBack.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(gotoBack);
            }
        });

        mView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the "already registered" panel that the request callback shows.
                mView.findViewById(R.id.lyt2).setVisibility(View.GONE);
            }
        });

        mView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "reinit" extra is passed to the lost-password screen; what it changes there
                // depends on that activity.
                Intent lostpassword = new Intent(getContext(),LostPasswdActivity.class);
                lostpassword.putExtra("reinit","reinit");
                startActivity(lostpassword);
            }
        });

        mView.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),LoginActivity.class));
            }
        });
        return mView;
    }

    /**
     * Runs only after the done button's empty check. The password is committed before the request
     * so that all three posted values come out of the same pending keys.
     */
    public void nextPage(){
        prefsEditor.putString("password_new",password.getText().toString());
        prefsEditor.commit();
        // lyt stays visible as a busy view until the callback hides it.
        mView.findViewById(R.id.lyt).setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("action", "add_user"));
        // Email and username come from the earlier steps through their pending keys; if a step was
        // skipped they are sent as empty strings.
        postData.add(new BasicNameValuePair("email",mPrefs.getString("email_new","")));
        postData.add(new BasicNameValuePair("username",mPrefs.getString("username_new","")));
        postData.add(new BasicNameValuePair("password",mPrefs.getString("password_new","")));
        // The device serial is sent along with the credentials.
        postData.add(new BasicNameValuePair("serial",Build.SERIAL));
        new SendPost(postData, new CallBack() {
            @Override
            public void run(Object result) {
                // The busy view is hidden first so it goes away whatever the reply is.
                mView.findViewById(R.id.lyt).setVisibility(View.GONE);
                String returnStr = (String) result;
                // The reply is matched by substring, so any text containing "user_add" counts as
                // success.
                if (returnStr.contains("user_add")) {
                    Intent nextPage = new Intent("changeRegisterPage");
                    nextPage.putExtra("selectRegister","finish");
                    nextPage.setPackage(mContext.getPackageName());
                    // On success the pending values are promoted to the permanent email, username
                    // and password keys and continuRegister is set, all in one commit before the
                    // finish broadcast.
                    prefsEditor.putString("email",mPrefs.getString("email_new",""));
                    prefsEditor.putString("username",mPrefs.getString("username_new",""));
                    prefsEditor.putString("password",mPrefs.getString("password_new", ""));
                    prefsEditor.putBoolean("continuRegister",true);
                    prefsEditor.commit();
                    mContext.sendBroadcast(nextPage);
                }else{
                    // A known duplicate account shows the lyt2 panel instead of a toast, so the
                    // user can reset the password or sign in.
                    if(returnStr.contains("already_user")){
                        mView.findViewById(R.id.lyt2).setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).execute();
    }
}
