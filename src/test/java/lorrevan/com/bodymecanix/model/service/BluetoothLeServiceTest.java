/*
 * Checks the order of BluetoothLeService's checks against Robolectric's Bluetooth shadows. connect
 * refuses before initialize and for a malformed address. sendMessage succeeds only between a
 * connection whose discovered service holds the echo characteristic and the next disconnect.
 */
package lorrevan.com.bodymecanix.model.service;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import lorrevan.com.bodymecanix.model.utils.SampleGattAttributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    @Test
    public void connectsOnlyWhenItCanAndSendsOnlyWhileTheEchoCharacteristicIsKnown() {
        // BLUETOOTH_CONNECT is granted and the adapter enabled before the service starts, so a
        // false result below comes from the service's own checks rather than a missing permission
        // or an adapter that is off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        assertFalse(service.connect("00:11:22:33:44:55"));
        assertTrue(service.initialize());
        assertFalse(service.connect("not an address"));
        assertTrue(service.connect("00:11:22:33:44:55"));
        // A successful connect request alone is not enough to send.
        assertFalse(service.sendMessage("M"));

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The connect call earlier made the only GATT client on this device, so index 0 is the
        // service's.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService data = new BluetoothGattService(UUID.fromString(SampleGattAttributes.SERVICE_STRING),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.CHARACTERISTIC_ECHO_STRING),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(data);
        // After this connected change, the service needs the echo characteristic to send; the
        // assert that follows checks the bytes that reached the shadow.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(service.sendMessage("M"));
        assertEquals("M", new String(shadowOf(gatt).getLatestWrittenBytes()));

        // After disconnection the same call must fail again.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(service.sendMessage("P"));
    }
}
