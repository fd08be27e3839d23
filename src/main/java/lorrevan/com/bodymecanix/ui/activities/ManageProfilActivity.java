/*
 * Hosts the profile pages as fragments in fragment_container, starting with Profile_one. It
 * switches among Profile_one to Profile_five when a "changeProfilePage" broadcast names one in its
 * "goto" extra. The receiver is registered in onResume and removed in onPause. The "exit" and
 * "finish" values end the activity and work with the continuRegister preference: exit clears it,
 * while finish opens ScanDeviceActivity only when it is true, after blanking macAdressAutoConnect.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.ui.fragments.Profile_five;
import lorrevan.com.bodymecanix.ui.fragments.Profile_four;
import lorrevan.com.bodymecanix.ui.fragments.Profile_one;
import lorrevan.com.bodymecanix.ui.fragments.Profile_three;
import lorrevan.com.bodymecanix.ui.fragments.Profile_two;

public class ManageProfilActivity extends FragmentActivity{
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    FragmentTransaction transaction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        transaction = getSupportFragmentManager().beginTransaction();
        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();
        // A first page is added only on a fresh start; after a recreate, the fragment manager
        // restores whichever page was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,  new Profile_one()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; broadcasts sent while the activity is paused are
        // not received.
        registerReceiver(mReceiver, new IntentFilter("changeProfilePage"));
    }
    /**
     * Switches the displayed page according to the "goto" extra
     * of "changeProfilePage" broadcasts.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // A new transaction is started for each broadcast, because a committed one cannot be
            // reused.
            transaction = getSupportFragmentManager().beginTransaction();
            // Preferences and the editor are fetched again from the broadcast's context on every
            // receive, replacing the ones set in onCreate.
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = mPrefs.edit();
            if (intent.getAction() == "changeProfilePage") {
                try {
                    // A missing goto extra makes equals throw on null, which lands in the catch
                    // below. Unknown values match no branch and change nothing.
                    if (intent.getStringExtra("goto").equals("profile_two")) {
                        transaction.replace(R.id.fragment_container, new Profile_two());
                        transaction.commit();
                    } else if (intent.getStringExtra("goto").equals("profile_one")) {
                        transaction.replace(R.id.fragment_container, new Profile_one());
                        transaction.commit();
                    } else if (intent.getStringExtra("goto").equals("profile_three")) {
                        transaction.replace(R.id.fragment_container, new Profile_three());
                        transaction.commit();
                    } else if (intent.getStringExtra("goto").equals("profile_four")) {
                        transaction.replace(R.id.fragment_container, new Profile_four());
                        transaction.commit();
                    } else if (intent.getStringExtra("goto").equals("profile_five")) {
                        transaction.replace(R.id.fragment_container, new Profile_five());
                        transaction.commit();
                    } else if (intent.getStringExtra("goto").equals("exit")) {
                        // exit clears continuRegister, so a later finish in this flow closes
                        // without opening device scanning.
                        prefsEditor.putBoolean("continuRegister", false);
                        prefsEditor.commit();
                        finish();
                    } else if (intent.getStringExtra("goto").equals("finish")) {
                        // continuRegister defaults to false, so without the flag finish only
                        // closes the profile screens. With it, the saved auto-connect address is
                        // blanked before ScanDeviceActivity starts.
                        if(mPrefs.getBoolean("continuRegister",false)){
                            prefsEditor.putString("macAdressAutoConnect", "");
                            prefsEditor.commit();
                            startActivity(new Intent(ManageProfilActivity.this, ScanDeviceActivity.class));
                        }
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
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " onPause " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // onStop follows onPause, so the receiver is normally already unregistered and the
            // call throws; the catch only logs it.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " OnStop " + e.getMessage());
        }
    }

}
