/*
 * Lets the user choose a Bluetooth device, either automatically or from two lists, and passes its
 * address and name to the next screen. onCreate checks for BLE and for an adapter. If auto-connect
 * is on and a saved address matches a bonded device, it forwards straight to MainActivity.
 * Otherwise the scan button toggles scanLeDevice, which runs an LE scan for up to ten seconds with
 * a ring animation. The scan fills one list through scanCallback and the other with bonded
 * devices. Tapping a row saves the device in default preferences and opens CalibrationActivity or
 * MainActivity, depending on "continuRegister".
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.entity.DeviceItem;
import lorrevan.com.bodymecanix.ui.adapters.DeviceAdapter;

public class ScanDeviceActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Runs only the scan-timeout runnable. That lets a manual stop and onDestroy clear it with
     * removeCallbacksAndMessages(null) without touching the ring animation, which has its own
     * handler.
     */
    Handler  mHandler;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Scan length in milliseconds: the stop runnable posted in scanLeDevice fires 10000 ms, or ten
     * seconds, after the scan starts.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Intent extra keys under which a chosen device's address and name are passed to the next
     * activity.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";
    BluetoothAdapter bluetoothAdapter;
    private Set<BluetoothDevice> devices;
    /**
     * These BluetoothDevice lists run parallel to the DeviceItem lists behind the two list views.
     * The "paired" pair holds scan results and the "available" pair holds bonded devices, and a
     * row click finds its device here by MAC address.
     */
    ArrayList<BluetoothDevice> arrayListBluetoothPaired, arrayListBluetoothAvailable;
    private ArrayList<DeviceItem> devicePairedList;
    private ArrayList<DeviceItem> deviceAvailableList;
    private ArrayAdapter<DeviceItem> mAdapter_Paired, mAdapter_Available;

    Button scan, turn_on;
    TextView scan_msg;
    private ListView list_paired_devices, list_available_devices;

    // etat de la page default,<-> page résultat, <-> recherche de device
    int curRing = 0;
    /**
     * True from a scan start until its timeout or a manual stop. scanLeDevice reads it to decide
     * whether to start or stop.
     */
    boolean isLaunchScan =  false;
    /**
     * The ring runnable polls isAnim on each tick. Setting it false ends the animation on the next
     * tick, up to 500 ms later, not at once.
     */
    boolean isAnim = false;
    boolean foundAutoConnect = false;

    // rings
    ImageView ring1, ring2, ring3, ringBT;
    View rings_lyt;
    View finish_scan_lyt;
    /**
     * Stays null until the first scan calls launchAnim, which is why onDestroy checks it.
     */
    Handler mHandlerRing;
    Runnable mRunnableRing;


    /**
     * Holds the last device picked from a list. It is written just before the screen is left.
     */
    public String nameBT, adressMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();
        mHandler = new Handler();


        // Check Bluetooth 4.0 support and enabled
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The banner offering to turn Bluetooth on appears only when an adapter exists but is off.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            findViewById(R.id.lyt_pairing_turn_on).setVisibility(View.VISIBLE);
        }


        if (bluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            devicePairedList = new ArrayList<>();
            deviceAvailableList = new ArrayList<>();
            mAdapter_Paired = new DeviceAdapter(mContext,devicePairedList, bluetoothAdapter);
            mAdapter_Available = new DeviceAdapter(mContext,deviceAvailableList, bluetoothAdapter);
            arrayListBluetoothPaired = new ArrayList<>();
            arrayListBluetoothAvailable = new ArrayList<>();
            list_paired_devices = (ListView) findViewById(R.id.list_paired_devices);
            list_available_devices = (ListView) findViewById(R.id.list_available_devices);
            list_paired_devices.setAdapter(mAdapter_Paired);
            list_available_devices.setAdapter(mAdapter_Available);



            // if isAutoConnect is checked
            if(mPrefs.getBoolean("isAutoConnect", true) && !mPrefs.getString("macAdressAutoConnect", "").isEmpty()){
                // This is reached when auto-connect is on, which is the default while the
                // preference is unset, and a list click has saved an address. Without the
                // BLUETOOTH permission, the permission is requested with code 1 and the screen
                // carries on for a manual scan.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Bonded devices are read only while Bluetooth is on. When it is off, the
                    // lookup is skipped and the scan screen stays.
                    if (bluetoothAdapter.isEnabled()) {
                        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                            if (device.getAddress().equals(mPrefs.getString("macAdressAutoConnect", ""))) {
                                // Unlike a list click, auto-connect ignores "continuRegister" and
                                // always opens MainActivity. Example: a device picked on an
                                // earlier run has its address saved, so on this start a bonded
                                // device with that address opens MainActivity and this screen
                                // closes.
                                final Intent intent = new Intent(this, MainActivity.class);
                                intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                                intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
                                foundAutoConnect = true;

                                prefsEditor.putString("nameBluetooth", device.getName());
                                prefsEditor.commit();


                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }else{
                    ActivityCompat.requestPermissions(ScanDeviceActivity.this, new String[] { Manifest.permission.BLUETOOTH }, 1);
                }
            }


            scan = (Button) findViewById(R.id.scan);
            turn_on = (Button) findViewById(R.id.turn_on);
            scan_msg = (TextView) findViewById(R.id.scan_msg);
            ring1 =  (ImageView) findViewById(R.id.ring1);
            ring2 =  (ImageView) findViewById(R.id.ring2);
            ring3 =  (ImageView) findViewById(R.id.ring3);
            ringBT =  (ImageView) findViewById(R.id.ring_bt);

            rings_lyt =  findViewById(R.id.rings_lyt);
            finish_scan_lyt =  findViewById(R.id.finish_scan_lyt);

            setOnClick();
            initFont();
        }
    }

    /**
     * Wires the two list-click handlers, the two banner buttons and the scan toggle. It must run
     * after onCreate has looked up these views, or the listener calls would hit null.
     */
    void setOnClick(){
        // Device connect listener
        list_paired_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops any running scan before leaving. It does not reset isLaunchScan; the pending
                // stop runnable is removed in onDestroy.
                bluetoothAdapter.stopLeScan(scanCallback);
                String name = ((TextView) view.findViewById(R.id.name_device)).getText().toString();
                String address = ((TextView) view.findViewById(R.id.mac_address)).getText().toString();
                // The tapped row is matched by its displayed MAC address. If no device matches,
                // nothing is saved and the screen stays.
                for(int i=0; i< arrayListBluetoothPaired.size(); i++){
                    if(arrayListBluetoothPaired.get(i).getAddress().equals(address)){
                        adressMac = arrayListBluetoothPaired.get(i).getAddress();
                        nameBT = arrayListBluetoothPaired.get(i).getName();

                        prefsEditor.putString("nameBluetooth", nameBT);
                        prefsEditor.commit();

                        Intent intent;
                        // RegisterActivity sets "continuRegister" in its finish step, so a device
                        // picked after registration leads to calibration first.
                        if(mPrefs.getBoolean("continuRegister", false)) {
                            intent = new Intent(ScanDeviceActivity.this, CalibrationActivity.class);
                        }else{
                            intent = new Intent(ScanDeviceActivity.this, MainActivity.class);
                        }
                        intent.putExtra(EXTRA_DEVICE_ADDRESS, adressMac);
                        intent.putExtra(EXTRA_DEVICE_NAME, nameBT);

                        // Saving the address lets onCreate auto-connect to this device on the next
                        // start.
                        prefsEditor.putString("macAdressAutoConnect", adressMac);
                        prefsEditor.commit();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Device connect listener
        list_available_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the other list, but the lookup is in the bonded devices that
                // scanLeDevice added.
                bluetoothAdapter.stopLeScan(scanCallback);
                String name = ((TextView) view.findViewById(R.id.name_device)).getText().toString();
                String address= ((TextView) view.findViewById(R.id.mac_address)).getText().toString();
                for(int i=0; i< arrayListBluetoothAvailable.size(); i++){
                    if(arrayListBluetoothAvailable.get(i).getAddress().equals(address)){
                        adressMac = arrayListBluetoothAvailable.get(i).getAddress();
                        nameBT = arrayListBluetoothAvailable.get(i).getName();

                        prefsEditor.putString("nameBluetooth", nameBT);
                        prefsEditor.commit();

                        Intent intent;
                        if(mPrefs.getBoolean("continuRegister", false)) {
                            intent = new Intent(ScanDeviceActivity.this, CalibrationActivity.class);
                        }else{
                            intent = new Intent(ScanDeviceActivity.this, MainActivity.class);
                        }
                        intent.putExtra(EXTRA_DEVICE_ADDRESS, adressMac);
                        intent.putExtra(EXTRA_DEVICE_NAME, nameBT);

                        prefsEditor.putString("macAdressAutoConnect", adressMac);
                        prefsEditor.commit();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Turn on bt
        turn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the system for 300 seconds of discoverable mode. That request also prompts
                // to turn Bluetooth on when it is off, so the banner is hidden right after.
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivity(discoverableIntent);
                findViewById(R.id.lyt_pairing_turn_on).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.close_pairing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the banner only hides it; the Bluetooth state stays as it was.
                findViewById(R.id.lyt_pairing_turn_on).setVisibility(View.GONE);
            }
        });

        // Start scan
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice();
            }
        });

    }

    /**
     * Each call loads its typeface from assets again. Four labels get the light face and the
     * turn-on button the medium face.
     */
    void initFont(){
        ((TextView)findViewById(R.id.pairing_text)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.pairing_text_2)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.pairing_text_3)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)findViewById(R.id.scan_msg)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        turn_on.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf"));
    }

    /**
     * Toggles scanning. Example: a tap at 0 s starts the scan and the flip at the end sets
     * isLaunchScan true. With no further tap, the runnable stops everything at 10 s. A second tap
     * at 4 s takes the else branch instead, stops at once, and the flip sets the flag false.
     */
    private void scanLeDevice() {
        if (!isLaunchScan) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout sets the flag itself because it does not pass through the flip
                    // at the end of scanLeDevice.
                    isLaunchScan = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    scan_msg.setVisibility(View.GONE);
                    isAnim = false;
                    showResultPage();
                    scan.setBackground(getResources().getDrawable(R.drawable.btn_gradient));
                    scan.setText(getString(R.string.start_scan));
                }
            }, SCAN_PERIOD);

            bluetoothAdapter.startLeScan(scanCallback);
            scan_msg.setVisibility(View.VISIBLE);
            launchAnim();
            scan.setBackground(getResources().getDrawable(R.drawable.btn_gradient_red));
            scan.setText(getString(R.string.stop_com));
            hideResultPage();

            // Bonded devices are merged into the available list on each start, skipping any
            // address already there, so repeated scans add no duplicates. These entries get true
            // as their DeviceItem flag, while scan results get false.
            devices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                boolean found = false;
                if(!deviceAvailableList.isEmpty()){
                    for (int i=0; i< deviceAvailableList.size(); i++){
                        if(deviceAvailableList.get(i).getAddress().equals(device.getAddress())){
                            found = true;
                            break;
                        }
                    }
                }
                if(!found){
                    arrayListBluetoothAvailable.add(device);
                    deviceAvailableList.add(new DeviceItem(device.getName(),device.getAddress(), true));
                    mAdapter_Available.notifyDataSetChanged();
                }
            }

        } else {
            // The stop posted by this scan is removed, so it cannot end the next one early.
            mHandler.removeCallbacksAndMessages(null);
            scan_msg.setVisibility(View.GONE);
            // The ring animation is not cancelled here. Its next tick sees isAnim false, hides the
            // rings and stops posting.
            isAnim = false;
            scan.setBackground(getResources().getDrawable(R.drawable.btn_gradient));
            scan.setText(getString(R.string.start_scan));
            bluetoothAdapter.stopLeScan(scanCallback);
            showResultPage();
        }
        // Runs after both branches, so a start leaves the flag true and a manual stop leaves it
        // false.
        isLaunchScan = !isLaunchScan;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the four ring images and starts a runnable that reposts itself every 500 ms while
     * isAnim holds, lighting one ring per tick.
     */
    public void launchAnim(){
        isAnim = true;
        ring1.setVisibility(View.VISIBLE);
        ring2.setVisibility(View.VISIBLE);
        ring3.setVisibility(View.VISIBLE);
        ringBT.setVisibility(View.VISIBLE);

        ring1.setImageResource(R.drawable.ring1);
        ring2.setImageResource(R.drawable.ring2);
        ring3.setImageResource(R.drawable.ring3);
        ringBT.setImageResource(R.drawable.ring_bt);

        mHandlerRing = new Handler();
        mRunnableRing = new Runnable() {
            @Override
            public void run() {
                if(isAnim) {
                    // Trace: curRing 0 lights ringBT and restores ring3, 1 lights ring1 and
                    // restores ringBT, 2 lights ring2 and restores ring1, and 3 lights ring3 and
                    // restores ring2. Each tick dims the previous highlight, so one full cycle
                    // takes 2 s. curRing is not reset between scans, so a new animation resumes
                    // where the last one stopped.
                    if (curRing == 0) {
                        ringBT.setImageResource(R.drawable.ring_bt_blin);
                        ring3.setImageResource(R.drawable.ring3);
                    } else if (curRing == 1) {
                        ring1.setImageResource(R.drawable.ring1_blin);
                        ringBT.setImageResource(R.drawable.ring_bt);
                    } else if (curRing == 2) {
                        ring2.setImageResource(R.drawable.ring2_blin);
                        ring1.setImageResource(R.drawable.ring1);
                    } else if (curRing == 3){
                        ring3.setImageResource(R.drawable.ring3_blin);
                        ring2.setImageResource(R.drawable.ring2);
                    }
                    curRing++;
                    // Wraps the index into 0 to 3: after 3 it becomes 4, then 0.
                    curRing = curRing % 4;
                    mHandlerRing.postDelayed(mRunnableRing, 500);
                }else{
                    // arret animation
                    ring1.setVisibility(View.GONE);
                    // On the stop path nothing is reposted. Rings one to three are hidden and the
                    // BT ring stays visible with its plain image.
                    ring2.setVisibility(View.GONE);
                    ring3.setVisibility(View.GONE);
                    ringBT.setImageResource(R.drawable.ring_bt);

                }

            }
        };

        // The first tick runs synchronously in the caller. Later ticks are posted to mHandlerRing,
        // which is created here on the calling thread's looper.
        mRunnableRing.run();

    }


    /**
     * Swaps the ring layout for the result layout. hideResultPage does the reverse when a scan
     * starts.
     */
    void showResultPage(){
        rings_lyt.setVisibility(View.GONE);
        finish_scan_lyt.setVisibility(View.VISIBLE);
    }

    void hideResultPage(){
        rings_lyt.setVisibility(View.VISIBLE);
        finish_scan_lyt.setVisibility(View.GONE);
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        // Called for every advertisement received, so the same device can arrive many times in one
        // scan. The address check below keeps one row per device.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results come on a binder thread; the lists and their adapter change on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean found = false;
                    if(!devicePairedList.isEmpty()){
                        for (int i=0; i< devicePairedList.size(); i++){
                            if(devicePairedList.get(i).getAddress().equals(device.getAddress())){
                                found = true;
                                break;
                            }
                        }
                    }
                    if(!found){
                        // The scanned device goes into both the click-lookup list and the visible list,
                        // so the rows shown match the addresses looked up on click.
                        arrayListBluetoothPaired.add(device);
                        // The false flag marks entries that came from the scan rather than from
                        // the bonded set.
                        devicePairedList.add(new DeviceItem(device.getName(),device.getAddress(), false));
                        mAdapter_Paired.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
            super.onDestroy();

        // The adapter is null when the device has no Bluetooth and onCreate finished early.
        if(bluetoothAdapter!=null){
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        // Removes the pending scan stop and the ring animation, which would still touch these views.
        mHandler.removeCallbacksAndMessages(null);
        if(mHandlerRing!=null){
            mHandlerRing.removeCallbacks(mRunnableRing);
        }
    }


    /**
     * Starts bonding by calling the device's createBond through reflection with no arguments. Any
     * exception from the lookup or the call is printed and swallowed, so the caller learns nothing
     * of the outcome.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
