/*
 * Sets up a Robolectric Bluetooth adapter with one bonded and one scannable device, then checks
 * three things about ListDeviceActivity's scan. It lists both devices, shortens long names in the
 * word view and stops by itself. Bond-state broadcasts are then sent through the application,
 * before and after destroy, to check which transition opens MainActivity and that nothing reacts
 * once the activity is gone.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import lorrevan.com.bodymecanix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListDeviceActivityTest {

    /**
     * Carries both the previous and the new bond state, because the activity's reaction depends on
     * the pair: BOND_NONE to BOND_BONDED starts nothing, while BOND_BONDING to BOND_BONDED does.
     */
    private static Intent bondChange(int previous, int state) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
    }

    @Test
    public void scanListsAndNamesDevicesAndABondMadeMeanwhileOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the BLE feature and the enabled adapter are set before setup(), so they are
        // in place when the activity first runs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bonded).setName("Bodymecanix");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        BluetoothDevice scanned = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(scanned).setName("Sensor");

        ActivityController<ListDeviceActivity> controller = Robolectric.buildActivity(ListDeviceActivity.class).setup();
        ListDeviceActivity activity = controller.get();
        activity.findViewById(R.id.scan).performClick();
        // The same device is reported twice with different signal strengths. The count of 2 below
        // (bonded plus scanned) shows the repeat is listed once.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(scanned, -40, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(scanned, -41, new byte[0]);
        // After ten seconds of main-looper time no scan callback is left registered, so the scan
        // ended without any stop click.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        ListView list = (ListView) activity.findViewById(R.id.listview);
        // ListView creates its rows during layout. populateItems builds them so getChildAt(1)
        // returns the scanned device's row.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("66:77:88:99:AA:BB", ((TextView) list.getChildAt(1).findViewById(R.id.mac_address)).getText().toString());
        ViewGroup words = (ViewGroup) activity.findViewById(R.id.random_textview);
        assertEquals(2, words.getChildCount());
        // The 11-letter bonded name is cut to its first 6 letters plus "...", while the 6-letter
        // "Sensor" is shown whole.
        assertEquals("Bodyme...", ((TextView) words.getChildAt(0)).getText().toString());
        assertEquals("Sensor", ((TextView) words.getChildAt(1)).getText().toString());

        app.sendBroadcast(bondChange(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        app.sendBroadcast(bondChange(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.paired), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After destroy, the same qualifying broadcast starts nothing, so the receiver no longer
        // acts.
        controller.destroy();
        app.sendBroadcast(bondChange(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
