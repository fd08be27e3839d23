/*
 * Finds Bluetooth devices and hands the chosen one to the next screen. Bonded devices and BLE scan
 * results go into two parallel lists: deviceItemList feeds the DeviceAdapter list and the
 * duplicate check by address, while arrayListBluetoothDevices keeps the BluetoothDevice objects
 * that a row tap looks up by MAC. In onCreate a MAC saved under macAdressAutoConnect that matches
 * a bonded device skips the list and opens MainActivity. A row tap, or a bond that completes while
 * the activity is open, stores name and MAC in default SharedPreferences and opens
 * CalibrationActivity when continuRegister is set, else MainActivity.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.guo.duoduo.library.RadarScanView;
import com.guo.duoduo.randomtextview.RandomTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import mehdi.sakout.fancybuttons.FancyButton;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.entity.DeviceItem;
import lorrevan.com.bodymecanix.ui.adapters.DeviceAdapter;

public class ListDeviceActivity extends AppCompatActivity {
    private ListView mListView;
    private ArrayAdapter<DeviceItem> mAdapter;
    private ArrayList<DeviceItem> deviceItemList;
    /**
     * Intent extra keys under which the next activity receives the device MAC and name.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";
    /**
     * Scan timeout in milliseconds: 10000 ms stops a started scan after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    private Handler mHandler;
    private Set<BluetoothDevice> devices;
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    BluetoothAdapter bluetoothAdapter;
    FancyButton scan;
    /**
     * isLaunchScan tracks whether the scan button has a scan running, and picks which branch
     * scanLeDevice takes.
     */
    boolean isLaunchScan = false,foundAutoConnect = false;
    RandomTextView randomTextView;
    Context mContext;
    RadarScanView radarScanView;
    /**
     * Kept in step with deviceItemList: each add path appends to both, so a row's MAC can be
     * matched back to its BluetoothDevice.
     */
    ArrayList<BluetoothDevice> arrayListBluetoothDevices;
    /**
     * Set by a row tap and read by the bond receiver, which stores and forwards them once pairing
     * completes.
     */
    public String adressMac,nameBT;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_devices);
        randomTextView = (RandomTextView) findViewById(R.id.random_textview);
        radarScanView = (RadarScanView) findViewById(R.id.RadarScanView);
        randomTextView.setOnRippleViewClickListener(new RandomTextView.OnRippleViewClickListener()
        {
            @Override
            public void onRippleViewClicked(View view)
            {
            }
        });
        mContext = this;
        mPrefs= PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();
        mHandler = new Handler();
        // Shows a toast and finishes the activity on devices that report no Bluetooth LE feature.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The turn-on banner appears only when an adapter exists but is switched off.
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) findViewById(R.id.lyt_pairing_turn_on).setVisibility(View.VISIBLE);

        if (bluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            deviceItemList = new ArrayList<>();
            mAdapter = new DeviceAdapter(mContext, deviceItemList,bluetoothAdapter);
            ((TextView)findViewById(R.id.hi_msg)).setText(String.format(getString(R.string.hi_msg), mPrefs.getString("username","")));
            arrayListBluetoothDevices = new ArrayList<>();
            mListView = (ListView) findViewById(R.id.listview);
            mListView.setAdapter(mAdapter);
            // Auto-connect runs only when a MAC was saved earlier, by a row tap or a completed
            // pairing.
            if(!mPrefs.getString("macAdressAutoConnect","").isEmpty()){
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED){
                    if(bluetoothAdapter.isEnabled()){
                        ((TextView)findViewById(R.id.nameBT)).setText(mPrefs.getString("nameAutoConnect",""));
                        // Compares each bonded device with the saved MAC; a match requests a bond,
                        // saves its name and opens MainActivity with its MAC and name, whatever
                        // continuRegister holds.
                        for(BluetoothDevice bt : bluetoothAdapter.getBondedDevices()){
                            if(bt.getAddress().equals(mPrefs.getString("macAdressAutoConnect",""))){
                                final Intent intent = new Intent(this, MainActivity.class);
                                intent.putExtra(EXTRA_DEVICE_ADDRESS, bt.getAddress());
                                intent.putExtra(EXTRA_DEVICE_NAME, bt.getName());
                                foundAutoConnect = true;
                                prefsEditor.putString("nameBluetooth",bt.getName());
                                prefsEditor.commit();
                                pairDevice(bt);
                                startActivity(intent);
                                finish();
                            }
                        }

                    }
                }
                else{
                    // Without the BLUETOOTH permission, asks for it; no device is chosen
                    // automatically in that case.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH},REQUEST_CODE_ENABLE_BLUETOOTH);
                }
            }
            scan = (FancyButton) findViewById(R.id.scan);
            setOnClick();
            initFont();
            // Registered only when an adapter exists, which is the same condition onDestroy checks
            // before unregistering.
            registerReceiver(mPairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    void setOnClick(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // Stops the LE scan before leaving; the pending timeout is cleared later by
                // onDestroy.
                bluetoothAdapter.stopLeScan(scanCallback);
                final String name = ((TextView)v.findViewById(R.id.name_device)).getText().toString();
                // The MAC is read from the tapped row's text and matched against
                // arrayListBluetoothDevices, whose matching BluetoothDevice supplies the MAC and
                // name passed on.
                final String address = ((TextView)v.findViewById(R.id.mac_address)).getText().toString();
                for(int ii = 0;ii<arrayListBluetoothDevices.size();ii++){
                    if(arrayListBluetoothDevices.get(ii).getAddress().equals(address)){
                        adressMac = arrayListBluetoothDevices.get(ii).getAddress();
                        nameBT = arrayListBluetoothDevices.get(ii).getName();
                        prefsEditor.putString("nameBluetooth",nameBT);
                        prefsEditor.commit();
                        final Intent intent;
                        // With continuRegister true the next screen is CalibrationActivity,
                        // otherwise MainActivity; the flag defaults to false.
                        if(mPrefs.getBoolean("continuRegister",false))
                            intent = new Intent(ListDeviceActivity.this, CalibrationActivity.class);
                        else
                            intent = new Intent(ListDeviceActivity.this, MainActivity.class);
                        intent.putExtra(EXTRA_DEVICE_ADDRESS, adressMac);
                        intent.putExtra(EXTRA_DEVICE_NAME, nameBT);
                        // Saving the MAC makes onCreate connect to this device directly next time,
                        // if it is bonded.
                        prefsEditor.putString("macAdressAutoConnect",adressMac);
                        prefsEditor.commit();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        findViewById(R.id.turn_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the system to make the device discoverable for 300 seconds; the system
                // shows its own prompt, and the banner hides at once without waiting for the
                // answer.
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivity(discoverableIntent);
                findViewById(R.id.lyt_pairing_turn_on).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.close_pairing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the banner without changing Bluetooth state.
                findViewById(R.id.lyt_pairing_turn_on).setVisibility(View.GONE);
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanLeDevice();
            }
        });
    }
    void initFont(){
        // Loads the three Roboto weights from assets once and applies them to the greeting,
        // pairing texts and turn-on button.
        Typeface boldtypeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Bold.ttf");
        Typeface mediumtypeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf");
        Typeface lighttypeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
        ((TextView)findViewById(R.id.hi_msg)).setTypeface(boldtypeface);
        ((TextView)findViewById(R.id.pairing_text)).setTypeface(lighttypeface);
        ((TextView)findViewById(R.id.pairing_text_2)).setTypeface(lighttypeface);
        ((Button)findViewById(R.id.turn_on)).setTypeface(mediumtypeface);
    }
    // Toggles a BLE scan; a started scan stops by itself after SCAN_PERIOD
    private void scanLeDevice() {
        if (!isLaunchScan) {
            // Scheduled before the scan starts; a manual stop removes it, so it cannot end a later
            // scan early.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On timeout, restores the idle button colour, text and icon, the same state
                    // the manual stop below sets.
                    isLaunchScan = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    radarScanView.stopAnim();
                    scan.setBackgroundColor(getResources().getColor(R.color.grdt23));
                    scan.setText(getString(R.string.start_scan));
                    scan.setIconResource("\uf01d");
                }
            }, SCAN_PERIOD);
            isLaunchScan = true;
            bluetoothAdapter.startLeScan(scanCallback);
            radarScanView.startAnim();
            scan.setBackgroundColor(getResources().getColor(R.color.grdt12));
            scan.setText(getString(R.string.stop_com));
            scan.setIconResource("\uf28e");
            // Bonded devices are listed as soon as the scan starts, marked bonded, even if they
            // are not advertising.
            devices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice bt : devices) {
                boolean found = false;
                // Skips any address already in the list, e.g. a bonded device added on an earlier
                // scan, so repeated scans add no duplicate rows.
                if (!deviceItemList.isEmpty()) {
                    for (int ii = 0; ii < deviceItemList.size(); ii++) {
                        if (deviceItemList.get(ii).getAddress().equals(bt.getAddress())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    arrayListBluetoothDevices.add(bt);
                    deviceItemList.add(new DeviceItem(bt.getName(), bt.getAddress(),true));
                    mAdapter.notifyDataSetChanged();
                    // The radar bubble shows at most six characters of the name plus an ellipsis.
                    randomTextView.addKeyWord(truncate(bt.getName(), 6));
                    randomTextView.show();
                }
            }
        } else {
            // A null token clears every pending post on mHandler; the timeout is the only thing
            // this class posts there.
            mHandler.removeCallbacksAndMessages(null);
            isLaunchScan = false;
            radarScanView.stopAnim();
            scan.setBackgroundColor(getResources().getColor(R.color.grdt23));
            scan.setText(getString(R.string.start_scan));
            scan.setIconResource("\uf01d");
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Returns the first len characters plus "..." when the string is longer than len, the string
     * unchanged when not, and an empty string for null; e.g. truncate("Sensor-01", 6) gives
     * "Sensor..." and a four-character name stays as is.
     */
    public static String truncate(String str, int len) {
        if (str != null) {
            if (str.length() > len) {
                return str.substring(0, len) + "...";
            }
        } else
            str = "";
        return str;
    }
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int i, final byte[] bytes) {
            // Scan results come on a binder thread; the list and its adapter change on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // LE scans report the same device repeatedly, so each result is first checked
                    // by address against the list and added only once.
                    boolean found = false;
                    if (!deviceItemList.isEmpty()) {
                        for (int ii = 0; ii < deviceItemList.size(); ii++) {
                            if (deviceItemList.get(ii).getAddress().equals(device.getAddress())) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        arrayListBluetoothDevices.add(device);
                        boolean isBonded = false;
                        // A scanned device is marked bonded when its address is in the adapter's
                        // bonded set at the moment it is first seen.
                        for(BluetoothDevice bt : bluetoothAdapter.getBondedDevices()){
                            if(bt.getAddress().equals(device.getAddress())){
                                isBonded = true;
                                break;
                            }
                        }
                        if(isBonded)
                            deviceItemList.add(new DeviceItem(device.getName(), device.getAddress(),isBonded));
                        else
                            deviceItemList.add(new DeviceItem(device.getName(), device.getAddress(),isBonded));
                        mAdapter.notifyDataSetChanged();
                        randomTextView.addKeyWord(truncate(device.getName(), 6));
                        randomTextView.show();
                    }
                }
            });
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan and its pending stop so neither touches views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // The guard matches the condition under which onCreate registered the receiver;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
            unregisterReceiver(mPairReceiver);
        }
    }
    /**
     * Calls BluetoothDevice.createBond through reflection; any failure is printed and swallowed,
     * so callers go on as if the request were made.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Calls BluetoothDevice.removeBond through reflection, printing and swallowing any failure.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives the bond state changes registered for in onCreate and acts only on the
     * bonding-to-bonded transition.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // get the extra field that contains the new state of the paired device
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // get the extra field that contains the old state of the paired device
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                final Intent intent2;
                // Missing extras default to ERROR, so a broadcast without both states never
                // matches; only a completed pairing passes, not a bond that was removed or failed.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    Toast.makeText(mContext,getString(R.string.paired),Toast.LENGTH_SHORT).show();
                    // Paired
                    prefsEditor.putString("nameBluetooth",nameBT);
                    // deviceMac is written only here in this class, alongside the auto-connect MAC
                    // stored below, and it carries the values of the last row tap.
                    prefsEditor.putString("deviceMac",adressMac);
                    // Same targeting rule as a row tap: CalibrationActivity when continuRegister
                    // is set, else MainActivity, then this screen closes.
                    if(mPrefs.getBoolean("continuRegister",false))
                        intent2 = new Intent(ListDeviceActivity.this, CalibrationActivity.class);
                    else
                        intent2 = new Intent(ListDeviceActivity.this, MainActivity.class);
                    intent2.putExtra(EXTRA_DEVICE_ADDRESS, adressMac);
                    intent2.putExtra(EXTRA_DEVICE_NAME, nameBT);
                    prefsEditor.putString("macAdressAutoConnect",adressMac);
                    prefsEditor.commit();
                    startActivity(intent2);
                    finish();
                }
            }
        }
    };
}
