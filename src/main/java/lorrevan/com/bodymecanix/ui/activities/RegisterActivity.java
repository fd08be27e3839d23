/*
 * Runs a three-step registration flow inside one fragment container and moves between the steps on
 * local broadcasts. onCreate shows the first step. While the activity is resumed, a receiver
 * listens for the "changeRegisterPage" action, and its "selectRegister" extra chooses what
 * happens: swap in a step fragment, close the activity, or, on "finish", record in default
 * preferences that registration continues and open ManageProfilActivity. The receiver is
 * registered in onResume and removed in onPause and onStop, so broadcasts sent while the activity
 * is not in the foreground are not delivered to it.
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
import lorrevan.com.bodymecanix.ui.fragments.Register_one;
import lorrevan.com.bodymecanix.ui.fragments.Register_three;
import lorrevan.com.bodymecanix.ui.fragments.Register_two;

public class RegisterActivity extends FragmentActivity {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    FragmentTransaction transaction;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast begins a fresh transaction because a FragmentTransaction can be
            // committed only once. Reusing the one begun in onCreate, or the one from an earlier
            // broadcast, would throw on commit.
            transaction = getSupportFragmentManager().beginTransaction();
            if (intent.getAction() == "changeRegisterPage") {
                try {
                    // If the "selectRegister" extra is missing, getStringExtra returns null and
                    // equals throws, so the catch below shows the error toast. A value that
                    // matches no branch does nothing.
                    if(intent.getStringExtra("selectRegister").equals("exit")){
                        finish();
                    }else if(intent.getStringExtra("selectRegister").equals("step_one")){
                        transaction.replace(R.id.fragment_container, new Register_one());
                        transaction.commit();
                    }else if(intent.getStringExtra("selectRegister").equals("step_two")){
                        transaction.replace(R.id.fragment_container, new Register_two());
                        transaction.commit();
                    }else if(intent.getStringExtra("selectRegister").equals("step_three")){
                        transaction.replace(R.id.fragment_container, new Register_three());
                        transaction.commit();
                    }else if(intent.getStringExtra("selectRegister").equals("finish")){
                        // ScanDeviceActivity reads this flag and sends a device chosen from its
                        // lists to CalibrationActivity instead of MainActivity. It is committed
                        // synchronously before this activity leaves, so the next screen sees it.
                        prefsEditor.putBoolean("continuRegister", true);
                        prefsEditor.commit();
                        Intent mIntent = new Intent(RegisterActivity.this, ManageProfilActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        transaction = getSupportFragmentManager().beginTransaction();
        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        if (savedInstanceState == null) {
            // This runs only on a first start. After recreation, the fragment manager restores the
            // step that was shown, and adding again would stack a second Register_one in the
            // container.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Register_one()).commit();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered once per visible period. onPause and onStop each unregister it, and the
        // try/catch there absorbs the exception from unregistering a receiver that is not
        // registered.
        registerReceiver(mReceiver, new IntentFilter("changeRegisterPage"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            unregisterReceiver(mReceiver);
        }catch(Exception e){
            Log.e("Atalanta", " onPause "+e.getMessage());

        }
    }


    @Override
    public void onStop() {
        super.onStop();
        try{
            unregisterReceiver(mReceiver);
        }catch (Exception e){
            Log.e("Atalanta", " OnStop "+e.getMessage());
        }

    }

}
