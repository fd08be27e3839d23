/*
 * Signs a user in by posting email, password and the device serial through SendPost, then opens
 * ScanDeviceActivity once the reply carries a profile. onCreate wires the fields, the clear and
 * show/hide icons, and the links to registration and password recovery. If an email and a password
 * are both already saved in default preferences, onCreate also starts a login at once.
 * full_connect shows the lyt overlay, sends the request and branches on substrings of the reply:
 * unknown user, account already in use, or a profile. connect copies the profile into preferences,
 * greets the user and leaves the screen after a short delay.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;

public class LoginActivity extends AppCompatActivity {

    EditText email, password;
    ImageView clean_email, clean_password;
    Context mContext;

    /**
     * Default preferences hold the saved credentials and the profile written by connect.
     * prefsEditor is created once in onCreate and reused by every callback, so edits made in one
     * place are committed by whichever commit runs next.
     */
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext=this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        clean_email = (ImageView) findViewById(R.id.clean_email);
        clean_password = (ImageView) findViewById(R.id.clean_password);

        // Each call loads the font from assets again, giving the email and password fields
        // separate Typeface objects built from the same file.
        email.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        password.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));

        // Both saved values must be non-empty for auto-login. The unknown-user branch of
        // full_connect blanks them, so a rejected account is not retried on the next launch.
        if(!mPrefs.getString("email", "").isEmpty() && !mPrefs.getString("password", "").isEmpty()){
            full_connect(mPrefs.getString("email", ""), mPrefs.getString("password", ""));
        }

        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field's own text is read rather than s. The clear icon is visible only while
                // the email holds text: typing "a" shows it, and deleting it hides it again.
                if (!email.getText().toString().isEmpty()) {
                    clean_email.setVisibility(View.VISIBLE);
                } else {
                    clean_email.setVisibility(View.GONE);
                }
            }
        });


        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This icon is also the show/hide toggle below, so it appears only while there is
                // a password to act on.
                if (!password.getText().toString().isEmpty()) {
                    clean_password.setVisibility(View.VISIBLE);
                } else {
                    clean_password.setVisibility(View.GONE);
                }
            }
        });

        clean_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also triggers afterTextChanged above, which hides the icon as well;
                // the explicit call gives the same result either way.
                email.setText("");
                clean_email.setVisibility(View.GONE);
            }
        });


        clean_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps between two input types and two icons. Any type other than the bare
                // password variation is set to that variation with ic_hide_psswd; otherwise the
                // type becomes the text class plus the password variation, with ic_show_psswd.
                if (password.getInputType() != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    clean_password.setBackgroundResource(R.drawable.ic_hide_psswd);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    clean_password.setBackgroundResource(R.drawable.ic_show_psswd);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one key press sends one request. Unlike the
                // login button, this path sends the fields as they are without checking for empty
                // values. Returning true consumes the key; false leaves every other key to the
                // field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: // enter or d-pad center submits the login
                            full_connect(email.getText().toString(), password.getText().toString());
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // swallow clicks so the overlays block the views beneath them
        findViewById(R.id.lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.lyt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // fermer closes the login screen entirely, while close only hides the lyt2 panel that
        // full_connect shows for an unknown user.
        findViewById(R.id.fermer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt2).setVisibility(View.GONE);
            }
        });



        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. Otherwise a toast asks the user to fill them and
                // no request is sent.
                if(email.getText().toString().isEmpty()| password.getText().toString().isEmpty()){
                    Toast.makeText(mContext, getString(R.string.fill_login_settings), Toast.LENGTH_LONG).show();
                }else{
                    full_connect(email.getText().toString(), password.getText().toString());

                }
            }
        });


        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen, so going back returns here.
                Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(mIntent);

            }
        });

        findViewById(R.id.lost_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LoginActivity.this, LostPasswdActivity.class);
                startActivity(mIntent);
            }
        });

        // reset opens the same recovery screen with the extra reinit=reinit, which makes
        // LostPasswdActivity start on LostPasswd_two instead of LostPasswd_one.
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LoginActivity.this, LostPasswdActivity.class);
                mIntent.putExtra("reinit", "reinit");
                startActivity(mIntent);
            }
        });
    }




    /**
     * Expects nested arrays and takes result[0][0]. For example,
     * {"result":[[{"username":"sam",...}]]} yields the object whose username is sam. All ten
     * listed keys must be present. A missing key or a different shape throws, and the catch below
     * shows only a toast; any values put before the failure stay pending, uncommitted, in the
     * shared editor.
     */
    void connect(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONArray("result").getJSONArray(0).getJSONObject(0);
            prefsEditor.putString("lastname", jsonObject.getString("lastname"));
            prefsEditor.putString("firstname", jsonObject.getString("firstname"));
            prefsEditor.putString("username", jsonObject.getString("username"));
            prefsEditor.putString("email", jsonObject.getString("email"));
            prefsEditor.putString("birthday", jsonObject.getString("birthday"));
            prefsEditor.putString("weight", jsonObject.getString("weight"));
            prefsEditor.putString("height", jsonObject.getString("height"));
            prefsEditor.putString("id_user", jsonObject.getString("id_user"));
            prefsEditor.putString("level", jsonObject.getString("level"));
            prefsEditor.putString("genre", jsonObject.getString("genre"));
            // path is reset to an empty string at every login.
            prefsEditor.putString("path", "");
            prefsEditor.commit();
            // The lyt3 panel greets the user with the username followed by "!".
            findViewById(R.id.lyt3).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.atalantamaster)).setText(jsonObject.getString("username") + "!");

            // The 600 ms delay keeps the greeting on screen before ScanDeviceActivity opens.
            // finish then removes the login screen, so going back does not return to it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(LoginActivity.this, ScanDeviceActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 600);

        } catch (Exception e) {
            // The exception message goes only to the log; the user sees a generic error.
            Log.e(getString(R.string.app_name), "Err :: " + e.getMessage());
            Toast.makeText(mContext, getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the lyt overlay, whose empty click listener swallows taps, while the request is
     * pending. email and password are final so the nested callbacks can store them. The reply is
     * matched by substring in a fixed order: no_found_user, then ask_disconnected, then lastname.
     * A reply that matches none of them only hides the overlay.
     */
    void full_connect(final String email, final String password){
        findViewById(R.id.lyt).setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("action", "login"));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        // The device serial is sent with the login here and again with update_serial below.
        params.add(new BasicNameValuePair("serial", Build.SERIAL));

        new SendPost(params, new CallBack() {
            @Override
            public void run(Object result) {
                // The overlay is hidden before the reply is inspected, so it never stays up,
                // whatever the reply holds.
                findViewById(R.id.lyt).setVisibility(View.GONE);
                Log.e(getString(R.string.app_name), "result:: " + result);
                // Unknown user: shows the lyt2 panel and blanks the saved credentials, so onCreate
                // will not auto-login with them again.
                if (((String)result).contains("no_found_user")) {
                    findViewById(R.id.lyt2).setVisibility(View.VISIBLE);
                    prefsEditor.putString("email", "");
                    prefsEditor.putString("password", "");
                    prefsEditor.commit();
                }else if (((String)result).contains("ask_disconnected")) {
                    new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Confirmation")
                            .setContentText(mContext.getString(R.string.account_already_used))
                            .setCancelText(mContext.getString(android.R.string.cancel))
                            .setConfirmText("OK")
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                    findViewById(R.id.lyt).setVisibility(View.VISIBLE);
                                    ArrayList<NameValuePair> params = new ArrayList<>();
                                    params.add(new BasicNameValuePair("action", "update_serial"));
                                    params.add(new BasicNameValuePair("email", email));
                                    params.add(new BasicNameValuePair("serial", Build.SERIAL));
                                    new SendPost(params, new CallBack() {
                                        @Override
                                        public void run(Object result) {
                                            findViewById(R.id.lyt).setVisibility(View.GONE);
                                            if(((String)result).contains("lastname")) {
                                                prefsEditor.putString("password", password);
                                                prefsEditor.commit();
                                                connect((String) result);
                                            }
                                        }
                                    }).execute();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .show();

                } else if (((String)result).contains("lastname")) {
                    // The password is saved only after the server returns a profile; the email is
                    // stored by connect from the profile itself.
                    prefsEditor.putString("password", password);
                    prefsEditor.commit();
                    connect((String) result);
                }
            }
        }).execute();
    }
}
