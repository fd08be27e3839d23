/*
 * Runs profile editing in one fragment container. It shows a main profile fragment and swaps in a
 * field editor whenever a "changeMainProfile" broadcast names that field in its "goto" extra.
 * Editors exchange values with this activity only through the default shared preferences. On
 * "exit" or "finish", the receiver reads every stored profile field and hands them to SendPost
 * with action update_profile_advanced. "exit" then returns to the main fragment, and "finish"
 * closes the screen. Picture updates pass through onActivityResult: a result for request code 92
 * is sent to ImageCropActivity, and the cropped path it returns rebuilds the main fragment. The
 * receiver is registered in onResume and removed on pause or stop.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;
import lorrevan.com.bodymecanix.ui.fragments.Profile_age;
import lorrevan.com.bodymecanix.ui.fragments.Profile_email;
import lorrevan.com.bodymecanix.ui.fragments.Profile_height;
import lorrevan.com.bodymecanix.ui.fragments.Profile_level;
import lorrevan.com.bodymecanix.ui.fragments.Profile_main;
import lorrevan.com.bodymecanix.ui.fragments.Profile_password;
import lorrevan.com.bodymecanix.ui.fragments.Profile_sex;
import lorrevan.com.bodymecanix.ui.fragments.Profile_username;
import lorrevan.com.bodymecanix.ui.fragments.Profile_weight;

public class ProfileActivity extends FragmentActivity {
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * This code must differ from 92 so that onActivityResult can tell the crop result apart from
     * the other result it handles.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;


    /**
     * Assigned only on a fresh start. Its newInstance method is used below to build the main
     * fragment, either from a boolean or from an image path.
     */
    Profile_main mProfile_main;

    FragmentTransaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the mode screen's layout, which supplies the fragment_container id targeted by
        // every replace below.
        setContentView(R.layout.activity_mode);

        transaction = getSupportFragmentManager().beginTransaction();

        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();

        // After recreation the fragment manager restores the shown fragment, so both the initial
        // add and the permission request happen only on a fresh start.
        if (savedInstanceState == null) {

            mProfile_main = new Profile_main();

            // The main fragment is built with true on first show and with false when returning
            // from "exit".
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mProfile_main.newInstance(true))
                    .commit();


            // Only write access is checked, but read access is requested along with it; 101 is the
            // request code passed to the system.
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE , android.Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Matisse.obtainPathResult returns the chosen paths, and only the first one, index 0, is
        // passed to the crop screen.
        if (requestCode == 92 && resultCode == RESULT_OK) {
            Intent i = new Intent(this, ImageCropActivity.class);
            i.putExtra("path_file", Matisse.obtainPathResult(data).get(0));
            startActivityForResult(i, REQUEST_CODE_UPDATE_PIC);
        } else if (requestCode == REQUEST_CODE_UPDATE_PIC && resultCode == RESULT_OK) {
            // The crop result's "image-path" extra becomes the new main fragment, replacing
            // whatever editor or main view is shown.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mProfile_main.newInstance(data.getStringExtra("image-path")));
            transaction.commit();
        }

    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new transaction is started for every broadcast, because each transaction can be
            // committed only once.
            transaction = getSupportFragmentManager().beginTransaction();

            // Preferences and the editor are fetched again from the receiving context on each
            // broadcast, before the exit or finish branches read the field values.
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = mPrefs.edit();


            if ("changeMainProfile".equals(intent.getAction())) {
                try {

                    // If "goto" is missing, getStringExtra returns null and equals throws; the
                    // catch logs it and shows a toast. A value that matches no branch leaves the
                    // screen unchanged.
                    if (intent.getStringExtra("goto").equals("username")) {
                        transaction.replace(R.id.fragment_container, new Profile_username());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("email")) {
                        transaction.replace(R.id.fragment_container, new Profile_email());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("password")) {
                        transaction.replace(R.id.fragment_container, new Profile_password());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("sex")) {
                        transaction.replace(R.id.fragment_container, new Profile_sex());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("weight")) {
                        transaction.replace(R.id.fragment_container, new Profile_weight());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("height")) {
                        transaction.replace(R.id.fragment_container, new Profile_height());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("age")) {
                        transaction.replace(R.id.fragment_container, new Profile_age());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("level")) {
                        transaction.replace(R.id.fragment_container, new Profile_level());
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("exit")) {

                        // Logs the stored height and weight just before they are sent.
                        Log.e("Atalanta", "" + mPrefs.getString("height", "") + " ---- " + mPrefs.getString("weight", ""));

                        // Eleven name/value pairs: the action, the user id, nine profile fields,
                        // and the device serial. Any preference that is not set is sent as an
                        // empty string.
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("action", "update_profile_advanced"));
                        params.add(new BasicNameValuePair("id", mPrefs.getString("id_user", "")));
                        params.add(new BasicNameValuePair("password", mPrefs.getString("password", "")));
                        params.add(new BasicNameValuePair("username", mPrefs.getString("username", "")));
                        params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
                        params.add(new BasicNameValuePair("genre", mPrefs.getString("genre", "")));
                        params.add(new BasicNameValuePair("birthday", mPrefs.getString("birthday", "")));
                        params.add(new BasicNameValuePair("weight", mPrefs.getString("weight", "")));
                        params.add(new BasicNameValuePair("height", mPrefs.getString("height", "")));
                        params.add(new BasicNameValuePair("level", mPrefs.getString("level", "")));
                        // Build.SERIAL adds the device's serial to the user's fields.
                        params.add(new BasicNameValuePair("serial", Build.SERIAL));

                        // The callback only shows a toast when the reply lacks "success". The swap
                        // back to the main fragment below does not depend on the reply.
                        new SendPost(params, new CallBack() {
                            @Override
                            public void run(Object result) {
                                Log.e("Atalanta", "Response Update" + result);

                                // The result is cast to String, and any reply that does not
                                // contain the substring "success" counts as a failure.
                                if (!((String) result).contains("success")) {

                                    Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).execute();


                        // Rebuilds the main fragment with false, unlike the true used on first
                        // show.
                        transaction.replace(R.id.fragment_container, mProfile_main.newInstance(false));
                        transaction.commit();

                    } else if (intent.getStringExtra("goto").equals("finish")) {

                        // Sends the same eleven fields as "exit", but closes the screen instead of
                        // returning to the main fragment.
                        Log.e("Atalanta", "IdUser " + mPrefs.getString("id_user", "-1"));

                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("action", "update_profile_advanced"));
                        params.add(new BasicNameValuePair("id", mPrefs.getString("id_user", "")));
                        params.add(new BasicNameValuePair("password", mPrefs.getString("password", "")));
                        params.add(new BasicNameValuePair("username", mPrefs.getString("username", "")));
                        params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
                        params.add(new BasicNameValuePair("genre", mPrefs.getString("genre", "")));
                        params.add(new BasicNameValuePair("birthday", mPrefs.getString("birthday", "")));
                        params.add(new BasicNameValuePair("weight", mPrefs.getString("weight", "")));
                        params.add(new BasicNameValuePair("height", mPrefs.getString("height", "")));
                        params.add(new BasicNameValuePair("level", mPrefs.getString("level", "")));
                        params.add(new BasicNameValuePair("serial", Build.SERIAL));

                        new SendPost(params, new CallBack() {
                            @Override
                            public void run(Object result) {

                                // A reply containing "success" is only logged; anything else shows
                                // the generic error toast.
                                if (((String) result).contains("success")) {
                                    Log.e("Atalanta", "Response " + result);
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).execute();

                        // The screen closes here whatever the reply contains; the callback still
                        // uses mContext for its toast.
                        finish();
                    }

                } catch (Exception e) {
                    Log.e("Atalanta", "sendBroadcast -- 9" + e.getMessage());
                    Toast.makeText(mContext, "Unknow ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration happens each time the screen resumes and is matched by the removal in
            // onPause; failures are only logged.
            registerReceiver(mReceiver, new IntentFilter("changeMainProfile"));
        } catch (Exception e) {
            Log.e("Atalanta", " onResume " + e.getMessage());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            Log.e("Atalanta", " onPause " + e.getMessage());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mReceiver != null) {
                // onStop follows onPause, so the receiver is usually already removed here; the
                // exception unregisterReceiver then throws is caught and logged.
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            Log.e("Atalanta", " OnStop " + e.getMessage());
        }

    }

}
