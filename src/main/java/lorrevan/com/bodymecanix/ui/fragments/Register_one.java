/*
 * First step of a registration flow: it collects an email address and hands it on through default
 * shared preferences. Opening the view blanks the three pending keys (email_new, username_new,
 * password_new) that the later steps fill and the last step sends. A clear icon appears while the
 * field has text. The next button, or Enter in the field, refuses an empty entry with a toast,
 * otherwise nextPage saves the email and broadcasts "changeRegisterPage" with step_two; back
 * broadcasts exit on the same action.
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

public class Register_one extends Fragment {
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    EditText email;
    ImageView clean_email;
    Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_signin_one, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        // Blanking all three pending keys when this step opens keeps values from an earlier pass
        // through the flow from being sent with the new email.
        prefsEditor.putString("email_new","");
        prefsEditor.putString("username_new","");
        prefsEditor.putString("password_new","");
        prefsEditor.commit();
        email = (EditText) mView.findViewById(R.id.email);
        clean_email = (ImageView) mView.findViewById(R.id.clean_email);
        email.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon only shows while there is something to clear.
                if(!email.getText().toString().isEmpty()){
                    clean_email.setVisibility(View.VISIBLE);
                }else{
                    clean_email.setVisibility(View.GONE);
                }
            }
        });

        clean_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text would also hide the icon through the watcher; hiding it here
                // as well keeps it hidden even if the watcher ran first.
                email.setText("");
                clean_email.setVisibility(View.GONE);
            }
        });

        email.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press of Enter triggers the button once; other
                // keys return false and edit normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:{
                            // Enter does what the next button does, with its empty-field check.
                            mView.findViewById(R.id.next).performClick();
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
                // Only emptiness is checked here; the address format is not validated.
                if(email.getText().toString().isEmpty()){
                    Toast.makeText(mContext,mContext.getString(R.string.enter_email),Toast.LENGTH_SHORT).show();
                }else {
                    nextPage();
                }
            }
        });

        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exit uses the same action and extra key as the forward step, with a different
                // value.
                Intent gotoExit = new Intent("changeRegisterPage");
                gotoExit.putExtra("selectRegister","exit");
                gotoExit.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(gotoExit);
            }
        });
        return mView;
    }

    /**
     * Called from the next button after its empty check; stores the email as email_new for the
     * final step to read, then asks for step_two.
     */
    public void nextPage(){
        prefsEditor.putString("email_new",email.getText().toString());
        prefsEditor.commit();
        Intent nextPage = new Intent("changeRegisterPage");
        nextPage.putExtra("selectRegister","step_two");
        nextPage.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(nextPage);
    }
}
