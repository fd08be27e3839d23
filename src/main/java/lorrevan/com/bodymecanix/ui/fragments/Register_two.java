/*
 * Collects the username for the second registration step and moves the flow on by broadcast. The
 * field is prefilled from the default shared preferences, and a clear icon appears only while it
 * holds text. Enter, the D-pad centre key and the next button all go through checkAndNext, which
 * rejects blank input with a toast and otherwise saves the trimmed name and requests "step_three".
 * Back requests "step_one"; both requests are limited to this app's package.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;

/**
 * Registration step two: the username. It is kept under "username_new" for Register_three, which
 * sends the account to the server.
 */
public class Register_two extends Fragment {
    SharedPreferences mPrefs;
    /**
     * One editor is kept for the fragment's life and reused by each nextPage call.
     */
    SharedPreferences.Editor prefsEditor;
    EditText username;
    ImageView clean_username;
    Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_signin_two, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        username = (EditText) mView.findViewById(R.id.username);
        clean_username = (ImageView) mView.findViewById(R.id.clean_username);
        username.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs for every edit, including the setText calls in this class, so the icon's
            // visibility follows the current text.
            @Override
            public void afterTextChanged(Editable s) {
                if(!username.getText().toString().isEmpty()){
                    clean_username.setVisibility(View.VISIBLE);
                }else{
                    clean_username.setVisibility(View.GONE);
                }
            }
        });
        // Coming back from step three shows the name typed before.
        username.setText(mPrefs.getString("username_new", ""));

        clean_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username.setText("");
                clean_username.setVisibility(View.GONE);
            }
        });

        username.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of a press is acted on, so one press calls checkAndNext
                // once instead of twice; other keys return false and reach the field normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:{
                            checkAndNext();
                            return true;
                        }default:
                            break;
                    }
                }
                return false;
            }
        });

        mView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNext();
            }
        });

        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoBack = new Intent("changeRegisterPage");
                gotoBack.putExtra("selectRegister","step_one");
                // setPackage limits delivery to receivers in this app.
                gotoBack.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(gotoBack);
            }
        });
        return mView;
    }

    /**
     * Trimming first means "   " counts as empty: the toast shows and nothing is saved or sent.
     */
    void checkAndNext(){
        if(username.getText().toString().trim().isEmpty()){
            Toast.makeText(mContext,mContext.getString(R.string.steps_enter_username),Toast.LENGTH_SHORT).show();
        }else {
            nextPage();
        }
    }

    /**
     * Public and unchecked: a direct call skips the blank test in checkAndNext.
     */
    public void nextPage(){
        // Saving with commit before broadcasting means the name is on disk when step three reads
        // it. The stored value is trimmed, so " ann " becomes "ann".
        prefsEditor.putString("username_new",username.getText().toString().trim());
        prefsEditor.commit();
        Intent nextPage = new Intent("changeRegisterPage");
        nextPage.putExtra("selectRegister","step_three");
        nextPage.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(nextPage);
    }
}
