/*
 * Runs a step-by-step mode picker inside one fragment container, with each step driven by a
 * "changeModePage" broadcast. The receiver reads the "selectMode" extra and does one of three
 * things: swaps the shown fragment, records a choice in the selectMode, selectActivity or
 * selectTime fields, or ends the screen. On the final step, the choices go back to the caller as a
 * RESULT_OK intent, unless the "continuRegister" preference is set; in that case the flag is
 * cleared and MainActivity is started instead. The receiver is registered in onResume and removed
 * on pause or stop, so steps only advance while the screen is in front.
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
import lorrevan.com.bodymecanix.ui.fragments.ModeTime;
import lorrevan.com.bodymecanix.ui.fragments.Mode_Select;

public class ModeActivity extends FragmentActivity {
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * These start empty, so a result sent before a step is chosen carries empty strings rather
     * than null.
     */
    String selectMode = "";
    String selectActivity = "";
    String selectTime = "";

    /**
     * This is reassigned at the start of every broadcast, because a FragmentTransaction can be
     * committed only once.
     */
    FragmentTransaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        transaction = getSupportFragmentManager().beginTransaction();

        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.prefsEditor = mPrefs.edit();

        // Mode_Select is added only on a fresh start. After recreation the fragment manager
        // restores the current fragment itself, and adding again would put a second one in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new Mode_Select())
                    .commit();
        }
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            transaction = getSupportFragmentManager().beginTransaction();
            if ("changeModePage".equals(intent.getAction())) {
                try {

                    // If the "selectMode" extra is missing, getStringExtra returns null and equals
                    // throws. That lands in the catch below, which logs it and shows a toast.
                    if (intent.getStringExtra("selectMode").equals("liveMode")) {
                        selectMode = "liveMode";

                        // The stored "sendMsg" value is the only difference between the two modes:
                        // "L" here and "S" for sportMode. Both then show the same fragment.
                        prefsEditor.putString("sendMsg", "L");
                        prefsEditor.commit();

                        transaction.replace(R.id.fragment_container, new lorrevan.com.bodymecanix.ui.fragments.ModeActivity());
                        transaction.commit();

                    } else if (intent.getStringExtra("selectMode").equals("sportMode")) {
                        selectMode = "sportMode";

                        prefsEditor.putString("sendMsg", "S");
                        prefsEditor.commit();

                        transaction.replace(R.id.fragment_container, new lorrevan.com.bodymecanix.ui.fragments.ModeActivity());
                        transaction.commit();

                    }else if (intent.getStringExtra("selectMode").equals("getActivity")) {

                        // Without an "activity" extra, the previously recorded selectActivity is
                        // kept.
                        if(intent.hasExtra("activity"))
                        {
                            selectActivity = intent.getStringExtra("activity");
                        }

                        transaction.replace(R.id.fragment_container, new ModeTime());
                        transaction.commit();

                    }else if (intent.getStringExtra("selectMode").equals("selectMode")) {

                        transaction.replace(R.id.fragment_container, new Mode_Select());
                        transaction.commit();

                    }else if (intent.getStringExtra("selectMode").equals("getTime")) {

                        // Without a "minute" extra, the previous selectTime is kept and sent as
                        // is.
                        if (intent.hasExtra("minute"))
                        {
                            selectTime = intent.getStringExtra("minute");
                        }

                        // The default is false, so unless the flag was explicitly set, the choices
                        // return to the caller as a result.
                        if (mPrefs.getBoolean("continuRegister" , false )){

                            prefsEditor.putBoolean("continuRegister" , false);
                            prefsEditor.commit();

                            Intent mIntent = new Intent(ModeActivity.this , MainActivity.class);

                            // Passes along the device address this activity was started with,
                            // unchanged, to MainActivity.
                            mIntent.putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, getIntent().getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS));
                            startActivity(mIntent);

                        }else{

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("selectMode", selectMode);
                            returnIntent.putExtra("selectActivity", selectActivity);
                            returnIntent.putExtra("selectTime", selectTime);

                            // setResult does not close the screen; the finish call below delivers
                            // the result.
                            ModeActivity.this.setResult(RESULT_OK, returnIntent);

                        }

                        // Both branches reach this call, so the screen closes whether it returned
                        // a result or launched MainActivity.
                        finish();

                    }else if (intent.getStringExtra("selectMode").equals("close")) {
                        // "close" clears the flag and sets no result, so the caller receives the
                        // default RESULT_CANCELED.
                        prefsEditor.putBoolean("continuRegister" , false);
                        prefsEditor.commit();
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
        // Broadcasts sent while this screen is paused are not received and are not queued for
        // later.
        registerReceiver(mReceiver,
                new IntentFilter("changeModePage"));

    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // The try guards against unregisterReceiver throwing IllegalArgumentException when the
            // receiver is not registered.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " onPause " + e.getMessage());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // onStop runs after onPause, so the receiver is normally already removed here; the
            // resulting exception is caught and logged.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " OnStop " + e.getMessage());
        }

    }

}
