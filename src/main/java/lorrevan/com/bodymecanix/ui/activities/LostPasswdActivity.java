/*
 * Hosts the password-recovery pages as fragments in fragment_container and moves between them when
 * a "changeLostPwdPage" broadcast arrives. onCreate picks the first page: LostPasswd_one normally,
 * or LostPasswd_two when the launching intent carries reinit=reinit, as LoginActivity's reset
 * button sends. The receiver is registered in onResume and removed in onPause, so page changes
 * apply only while the activity is in the foreground. The "goto" extra names either a page to show
 * or another activity to open in place of this one.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.ui.fragments.LostPasswd_five;
import lorrevan.com.bodymecanix.ui.fragments.LostPasswd_four;
import lorrevan.com.bodymecanix.ui.fragments.LostPasswd_one;
import lorrevan.com.bodymecanix.ui.fragments.LostPasswd_three;
import lorrevan.com.bodymecanix.ui.fragments.LostPasswd_two;

public class LostPasswdActivity extends FragmentActivity{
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
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        // A page is added only on a first start. After a recreate, the fragment manager restores
        // the previous page, and adding one again would put a second fragment in the container.
        if (savedInstanceState == null) {
            Fragment mFragment= new LostPasswd_one();
            // hasExtra is checked first, so getStringExtra is read only when the key exists.
            if(getIntent() !=null && (getIntent().hasExtra("reinit") && getIntent().getStringExtra("reinit").equals("reinit"))){
                mFragment =  new LostPasswd_two();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,  mFragment).commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; broadcasts sent while the activity is paused are
        // not received.
        registerReceiver(mReceiver, new IntentFilter("changeLostPwdPage"));
    }
    /**
     * Switches the displayed page according to the "goto" extra
     * of "changeLostPwdPage" broadcasts.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // A new transaction is started for each broadcast, because one that has been committed
            // cannot be committed again.
            transaction = getSupportFragmentManager().beginTransaction();

            if (intent.getAction() == "changeLostPwdPage") {
                try {
                    // A missing goto extra makes getStringExtra return null and equals throw; the
                    // catch turns that into a toast. Unknown values fall through every branch and
                    // leave the page unchanged.
                    if (intent.getStringExtra("goto").equals("exit")) {
                        finish();
                    }else if (intent.getStringExtra("goto").equals("step_one")) {
                        transaction.replace(R.id.fragment_container, new LostPasswd_one());
                        transaction.commit();
                    }else if (intent.getStringExtra("goto").equals("reset")) {
                        transaction.replace(R.id.fragment_container, new LostPasswd_two());
                        transaction.commit();
                    }else if (intent.getStringExtra("goto").equals("sign_up")) {
                        Intent mIntent = new Intent(LostPasswdActivity.this, RegisterActivity.class);
                        startActivity(mIntent);
                        finish();
                    }else if (intent.getStringExtra("goto").equals("step_two")) {
                        transaction.replace(R.id.fragment_container, new LostPasswd_two());
                        transaction.commit();
                    }else if (intent.getStringExtra("goto").equals("step_three")) {
                        transaction.replace(R.id.fragment_container, new LostPasswd_three());
                        transaction.commit();
                    }else if (intent.getStringExtra("goto").equals("step_four")) {
                        transaction.replace(R.id.fragment_container, new LostPasswd_four());
                        transaction.commit();
                    }else if (intent.getStringExtra("goto").equals("step_five")) {
                        transaction.replace(R.id.fragment_container, new LostPasswd_five());
                        transaction.commit();
                    }else if (intent.getStringExtra("goto").equals("finish")) {
                        Intent mIntent = new Intent(LostPasswdActivity.this, ManageProfilActivity.class);
                        startActivity(mIntent);
                        finish();
                    }else if (intent.getStringExtra("goto").equals("back_sign_In")) {
                        Intent mIntent = new Intent(LostPasswdActivity.this, LoginActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                }catch (Exception e){
                    Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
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
        // onStop follows onPause, so the receiver has normally been removed already and
        // unregisterReceiver throws; the catch only logs it.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " OnStop " + e.getMessage());
        }
    }
}
