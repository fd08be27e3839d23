/*
 * Checks ScanDeviceActivity against a simulated phone that has BLE, Bluetooth enabled with
 * permissions granted, and one bonded sensor. The scan helper starts a scan, reports one device
 * through the recorded LE callback and advances the main looper ten seconds so the scan stops
 * itself. Picking a row must open MainActivity, or CalibrationActivity during sign-up, with the
 * device's address and name as extras, store the address for auto-connect and finish the screen.
 * Further tests cover a scan hit from another thread, nothing left scheduled after the screen is
 * destroyed, and auto-connect, which opens MainActivity at once only when it is on and the
 * remembered address is bonded.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import lorrevan.com.bodymecanix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {

    /**
     * Two distinct addresses, so each assertion shows whether a row came from the bonded set or
     * from the scan.
     */
    private static final String BONDED = "00:11:22:33:44:55";
    private static final String SCANNED = "66:77:88:99:AA:BB";

    private BluetoothAdapter adapter;
    private SharedPreferences prefs;

    /** The phone: BLE, Bluetooth on and permitted, one bonded sensor. */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // All three permissions are granted so the activity can scan and connect under either
        // permission model.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Exactly one bonded device, so the bonded list is expected to hold one row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device(BONDED, "Sensor bonded")));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private BluetoothDevice device(String address, String name) {
        // The adapter returns a device for the address, and its shadow gives it the name shown in
        // the rows.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Starts a scan, lets the device answer and the scan stop by itself after 10 s. */
    private ScanDeviceActivity scan() {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        activity.findViewById(R.id.scan).performClick();
        // The single recorded callback gets one hit with a fixed signal strength and an empty scan
        // record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(SCANNED, "Sensor scanned"), -40, new byte[0]);
        // Ten seconds of main-looper time runs the activity's timed scan stop.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return activity;
    }

    private static void assertRow(ListView list, String name, String address) {
        // Exactly one row, then the name and address texts of the first child view.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.name_device)).getText().toString());
        assertEquals(address, ((TextView) list.getChildAt(0).findViewById(R.id.mac_address)).getText().toString());
    }

    private static void assertOpens(ScanDeviceActivity activity, Class<?> screen, String address, String name) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(address, next.getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals(name, next.getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_NAME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanListsBondedAndScannedDevicesStopsAfter10sAndPickingOneOpensMain() {
        ScanDeviceActivity activity = scan();
        // No LE callback left registered proves the scan was stopped after ten seconds.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The button text returns to start_scan once scanning ends.
        assertEquals(activity.getString(R.string.start_scan), ((TextView) activity.findViewById(R.id.scan)).getText().toString());
        ListView scanned = (ListView) activity.findViewById(R.id.list_paired_devices);
        // The list with id list_paired_devices shows scanned devices and list_available_devices
        // shows bonded ones.
        ListView bonded = (ListView) activity.findViewById(R.id.list_available_devices);
        // Robolectric lays no rows out by itself; populateItems creates the child views that
        // assertRow reads.
        shadowOf(scanned).populateItems();
        shadowOf(bonded).populateItems();
        assertRow(scanned, "Sensor scanned", SCANNED);
        assertRow(bonded, "Sensor bonded", BONDED);

        shadowOf(scanned).performItemClick(0);
        assertOpens(activity, MainActivity.class, SCANNED, "Sensor scanned");
        // The picked address and name are also stored under these keys for later connects.
        assertEquals(SCANNED, prefs.getString("macAdressAutoConnect", ""));
        assertEquals("Sensor scanned", prefs.getString("nameBluetooth", ""));
    }

    @Test
    public void aScanHitFromTheBinderThreadChangesTheListOnTheMainThread() throws Exception {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        activity.findViewById(R.id.scan).performClick();
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice scanned = device(SCANNED, "Sensor scanned");
        // The hit arrives on a separate thread, as a real Bluetooth callback would; join ensures
        // it has returned.
        Thread binder = new Thread(() -> callback.onLeScan(scanned, -40, new byte[0]));
        binder.start();
        binder.join();
        ListView list = (ListView) activity.findViewById(R.id.list_paired_devices);
        // The list is still empty until the main looper runs, so the hit was posted to the main
        // thread, not applied on the caller's thread.
        assertEquals(0, list.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        shadowOf(list).populateItems();
        assertRow(list, "Sensor scanned", SCANNED);
    }

    @Test
    public void pickingADeviceDuringAScanLeavesNothingScheduledOnceTheScreenIsGone() {
        ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        controller.get().findViewById(R.id.scan).performClick();
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(SCANNED, "Sensor scanned"), -40, new byte[0]);
        ListView scanned = (ListView) controller.get().findViewById(R.id.list_paired_devices);
        shadowOf(scanned).populateItems();
        // A row is picked while the scan is still running, before its ten-second stop has run.
        shadowOf(scanned).performItemClick(0);
        // Destroying the screen must cancel the pending scan stop and any other delayed task.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // A zero next-task time means the main looper has nothing left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void duringSignUpPickingABondedDeviceOpensCalibration() {
        // With continuRegister set, a pick goes to calibration instead of the main screen.
        prefs.edit().putBoolean("continuRegister", true).commit();
        ScanDeviceActivity activity = scan();
        ListView bonded = (ListView) activity.findViewById(R.id.list_available_devices);
        shadowOf(bonded).populateItems();
        shadowOf(bonded).performItemClick(0);
        assertOpens(activity, CalibrationActivity.class, BONDED, "Sensor bonded");
        assertEquals(BONDED, prefs.getString("macAdressAutoConnect", ""));
    }

    @Test
    public void autoConnectGoesStraightToMainWithTheRememberedBondedDevice() {
        // Auto-connect on with a bonded remembered address opens MainActivity during setup, with
        // no click.
        prefs.edit().putBoolean("isAutoConnect", true).putString("macAdressAutoConnect", BONDED).commit();
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        assertOpens(activity, MainActivity.class, BONDED, "Sensor bonded");
    }

    @Test
    public void autoConnectStaysWhenOffOrTheRememberedDeviceIsNotBonded() {
        // Auto-connect is on but SCANNED is not among the bonded devices, so the screen must stay
        // open.
        prefs.edit().putBoolean("isAutoConnect", true).putString("macAdressAutoConnect", SCANNED).commit();
        ScanDeviceActivity notBonded = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        assertNull(shadowOf(notBonded).getNextStartedActivity());
        assertFalse(notBonded.isFinishing());

        // A bonded address with auto-connect off must also leave the screen open.
        prefs.edit().putBoolean("isAutoConnect", false).putString("macAdressAutoConnect", BONDED).commit();
        ScanDeviceActivity off = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        assertNull(shadowOf(off).getNextStartedActivity());
        assertFalse(off.isFinishing());
    }
}
