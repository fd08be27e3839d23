/*
 * Shows a three-page history flow in one fragment container and switches pages on
 * "changeHistoryPage" broadcasts whose "goto" extra names the target. Pages two and three are
 * built with newInstance from string extras copied out of the broadcast, and "close" ends the
 * activity. The receiver is registered only between onResume and onPause, so broadcasts sent while
 * the activity is not in the foreground change nothing.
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
import lorrevan.com.bodymecanix.ui.fragments.History_one;
import lorrevan.com.bodymecanix.ui.fragments.History_three;
import lorrevan.com.bodymecanix.ui.fragments.History_two;

public class HistoryActivity extends FragmentActivity {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    FragmentTransaction transaction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        transaction = getSupportFragmentManager().beginTransaction();

        mContext= this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor= mPrefs.edit();

        // Only on a fresh start; after recreation the fragment manager restores the shown page, so
        // adding again would stack a duplicate.
        if (savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new History_one()).commit();
        }

    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A committed transaction cannot be reused, so each broadcast begins a new one.
            transaction = getSupportFragmentManager().beginTransaction();
            String action = intent.getAction();


            if (action == "changeHistoryPage") {

                try {
                    // A missing "goto" extra makes equals throw on null, which the catch below
                    // turns into a log and a toast; an unknown value matches no branch and is
                    // ignored.
                    if (intent.getStringExtra("goto").equals("page_two")) {



                        // Page two gets the "date" and "activity" extras; any that are absent
                        // reach newInstance as null.
                        transaction.replace(R.id.fragment_container, History_two.newInstance(intent.getStringExtra("date"), intent.getStringExtra("activity")));
                        transaction.commit();

                    }else if (intent.getStringExtra("goto").equals("page_one")) {

                        transaction.replace(R.id.fragment_container, new History_one());
                        transaction.commit();





                    }else if (intent.getStringExtra("goto").equals("page_three")) {

                        // Page three gets five extras, in the order period, activity, date,
                        // selected activity and duration.
                        transaction.replace(R.id.fragment_container, History_three.newInstance(intent.getStringExtra("periode"), intent.getStringExtra("activity"),
                                intent.getStringExtra("date"), intent.getStringExtra("activity_select"), intent.getStringExtra("duration")));
                        transaction.commit();




                    }else if (intent.getStringExtra("goto").equals("close")) {
                        finish();

                    }

                } catch (Exception e) {
                    Log.e("Atalanta", " onReceive "+e.getMessage());
                    Toast.makeText(mContext, "Unknow ERROR", Toast.LENGTH_SHORT).show();

                }
            }
        }
    };





    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered once, here, and unregistered in onPause; the catches
        // absorb the IllegalArgumentException when it is already unregistered.
        registerReceiver(mReceiver, new IntentFilter("changeHistoryPage"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " onPause "+e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Second unregister after onPause; the exception it raises is only logged.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " OnStop "+e.getMessage());
        }
    }
}
