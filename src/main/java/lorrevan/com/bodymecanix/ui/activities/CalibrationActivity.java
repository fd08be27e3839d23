/*
 * Hosts a six-step calibration flow in one fragment container. When started with a device address,
 * it binds BluetoothLeService and, while connected, repeatedly sends the string stored under
 * "sendMsg" in the default SharedPreferences. Steps change on "changeCalibrationPage" broadcasts
 * carrying "selectCalibration", and some steps rewrite "sendMsg", so that preference key is the
 * channel between page navigation and the send loop. Each tick reads the value afresh, so a new
 * value takes effect on the next send. Data arriving from the device is turned into "mCalib"
 * broadcasts for the fragments.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.service.BluetoothLeService;
import lorrevan.com.bodymecanix.ui.fragments.Calibration_five;
import lorrevan.com.bodymecanix.ui.fragments.Calibration_four;
import lorrevan.com.bodymecanix.ui.fragments.Calibration_one;
import lorrevan.com.bodymecanix.ui.fragments.Calibration_six;
import lorrevan.com.bodymecanix.ui.fragments.Calibration_three;
import lorrevan.com.bodymecanix.ui.fragments.Calibration_two;

public class CalibrationActivity extends FragmentActivity {

    Context mContext;
    SharedPreferences mPrefs;
    /**
     * One editor is shared by every write to "sendMsg", each followed by commit so the send loop
     * reads the new value.
     */
    SharedPreferences.Editor prefsEditor;
    FragmentTransaction transaction;


    /**
     * Set only when the launching intent carries the address; it is passed to connect and
     * forwarded to ModeActivity at the finish step.
     */
    private String mDeviceAddress;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Gates the send loop: set true on the connected broadcast and false on disconnect or in
     * onDestroy.
     */
    private boolean mConnected = false;

    /**
     * On binding, any previous connection is dropped first, then initialize and connect run;
     * connect is still attempted after a failed initialize, with only a log recording the failure.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.disconnect();
            if (!mBluetoothLeService.initialize()) {
                Log.e("Atalanta", "Unable to initialize Bluetooth");
            }
            Log.e("Atalanta", "connect -- " + mBluetoothLeService.connect(mDeviceAddress));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("Atalanta", "onServiceDisconnected -- ");
            mBluetoothLeService = null;
        }
    };




    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("Atalanta", "action Calib " + action);
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                mConnected = true;
                // A fresh Handler on each connect; the receiver runs on the main thread, so the
                // loop posts there.
                mHandlerSendMsg = new Handler();
                // Running it directly sends at once and schedules the next tick 500 ms later; this
                // first send uses whatever value is already stored, and "C" applies from the
                // following tick.
                mSenderBT.run();
                prefsEditor.putString("sendMsg", "C");
                prefsEditor.commit();


            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {

                mConnected = false;

            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                receiveData(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));

            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Exactly "A" broadcasts an empty "enable" extra; any text containing "*B", such as "12*B",
     * broadcasts "level" as "10"; other data is ignored. data must be non-null.
     */
    void receiveData(String data) {
        Log.d("Atalanta", "data Calib " + data);
        if(data.equals("A")){
            Intent intent= new Intent("mCalib");
            intent.putExtra("enable", "");
            sendBroadcast(intent);
        }else if(data.contains("*B")){
            Intent intent= new Intent("mCalib");
            intent.putExtra("level", "10");
            sendBroadcast(intent);
        }

    }

    private Handler mHandlerSendMsg;

    private int mInterval = 500;
    /**
     * Reposts itself only while mConnected is true, so once it turns false the next tick neither
     * sends nor reschedules and the loop stops within one interval; an empty stored value skips
     * the send but keeps the loop alive.
     */
    Runnable mSenderBT = new Runnable() {
        @Override
        public void run() {
            if (mConnected) {
                if(!mPrefs.getString("sendMsg", "").isEmpty()) {
                    mBluetoothLeService.sendMessage(mPrefs.getString("sendMsg", ""));
                }
                mHandlerSendMsg.postDelayed(mSenderBT, mInterval);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        transaction = getSupportFragmentManager().beginTransaction();

        mContext= this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor= mPrefs.edit();
        // Seeds "C" so the loop has a value to send as soon as a connection comes up.
        prefsEditor.putString("sendMsg", "C");
        prefsEditor.commit();

        // Binding and the GATT receiver depend on the address extra, and onDestroy tests the same
        // condition to undo exactly what was set up.
        if (getIntent() != null && getIntent().hasExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS)) {
            Log.e("Atalanta", "EXTRA_DEVICE_ADDRESS -- " + getIntent().getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS));
            mDeviceAddress = getIntent().getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS);

            // Connecting...
            Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }

        // Only on a fresh start; after recreation the fragment manager restores the current step,
        // so adding here would stack a duplicate.
        if (savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Calibration_one()).commit();
        }


    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent){
            // A committed transaction cannot be reused, so each broadcast starts a new one.
            transaction = getSupportFragmentManager().beginTransaction();
            String action = intent.getAction();
            try {
                if (action == "changeCalibrationPage") {
                    // A missing "selectCalibration" extra makes getStringExtra return null and
                    // equals throw; the catch below turns that into a toast.
                    if (intent.getStringExtra("selectCalibration").equals("exit")){
                        finish();
                    }else if(intent.getStringExtra("selectCalibration").equals("step_one")){
                        transaction.replace(R.id.fragment_container, new Calibration_one());
                        transaction.commit();


                    }else if(intent.getStringExtra("selectCalibration").equals("step_two")){
                        transaction.replace(R.id.fragment_container, new Calibration_two());
                        transaction.commit();

                    }else if(intent.getStringExtra("selectCalibration").equals("step_three")){
                        // From the next tick the loop sends "I" instead of "C".
                        prefsEditor.putString("sendMsg", "I");
                        prefsEditor.commit();
                        transaction.replace(R.id.fragment_container, new Calibration_three());
                        transaction.commit();

                    }else if(intent.getStringExtra("selectCalibration").equals("step_four")){
                        transaction.replace(R.id.fragment_container, new Calibration_four());
                        transaction.commit();

                    }else if(intent.getStringExtra("selectCalibration").equals("step_five")){
                        transaction.replace(R.id.fragment_container, new Calibration_five());
                        transaction.commit();

                    }else if(intent.getStringExtra("selectCalibration").equals("step_six")){
                        transaction.replace(R.id.fragment_container, new Calibration_six());
                        transaction.commit();

                    }else if(intent.getStringExtra("selectCalibration").equals("finish")){
                        try{
                        // "E" is stored before the activity ends, so it is sent only if the loop
                        // runs once more before onDestroy ends it.
                        prefsEditor.putString("sendMsg", "E");
                        prefsEditor.commit();}catch (Exception e){}
                        // When the "continuRegister" preference is true, ModeActivity is opened
                        // with the same device address before this activity closes.
                        if(mPrefs.getBoolean("continuRegister", false)){
                        Intent mIntent=new Intent(mContext, ModeActivity.class);
                        mIntent.putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
                            startActivity(mIntent);}
                        finish();
                    }
                }
            } catch (Exception e) {
                Log.e("Atalanta", "sendBroadcast -- 9"+e.getMessage());
                Toast.makeText(mContext, mContext.getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
            }

        }
    };



    @Override
    public void onResume() {
        super.onResume();
        // Registered once per visible period, here, and unregistered in onPause; the catch in
        // onStop absorbs the exception as it is already unregistered by then.
        registerReceiver(mReceiver, new IntentFilter("changeCalibrationPage"));    }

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
        try {
            // Second unregister after onPause; the resulting exception is only logged.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("Atalanta", " OnStop "+e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of what onCreate bound and registered; mConnected false ends the send loop.
        if (getIntent() != null && getIntent().hasExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS)) {
            mConnected = false;
            unbindService(mServiceConnection);
            unregisterReceiver(mGattUpdateReceiver);
        }
    }

}
