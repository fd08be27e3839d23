package lorrevan.com.bodymecanix.ui.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lorrevan.com.bodymecanix.model.service.BluetoothLeService;
import lorrevan.com.bodymecanix.model.utils.SampleGattAttributes;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sensor, played through Robolectric's Bluetooth shadows: a bonded device with the data service
 * and its echo characteristic. The app's BluetoothLeService is created here and handed to the
 * activities that bind it (Robolectric does not start bound services by itself).
 */
class FakeSensor {
    /**
     * The same address is used in the extras of every calibration test intent.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "Bodymecanix";

    final BluetoothDevice device;
    final BluetoothGattCharacteristic echo;
    BluetoothGatt gatt;

    FakeSensor() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the BLE feature, an enabled adapter and the bonded device are all set up
        // before the service is built.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        // The bonded set holds this one device only.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        // Write carries the app's commands and notify carries the device's answers. The client
        // characteristic configuration descriptor lets the app turn notifications on.
        echo = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.CHARACTERISTIC_ECHO_STRING),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        echo.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));

        // Only create() is run. Its binder is registered for binds to this component, so every
        // activity that binds the service gets this same instance.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    /** Accepts the app's GATT connection (made once the activity has bound the service) and offers its service. */
    void connect() {
        // Idles first so that pending binds and the app's GATT connection have run.
        ShadowLooper.idleMainLooper();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the most recent GATT the app opened. Earlier ones stay in the list.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.SERVICE_STRING),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(echo);
        // The service is offered before the connected state is simulated, so discovery after
        // connecting finds the echo characteristic.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
    }

    void disconnect() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Idles so the app handles the state change before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    /** A notification of the echo characteristic, as the framework hands it to the GATT callback. */
    void send(String text) {
        // UTF-8 on both sides, matching lastCommand's decoding.
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        // Also stored on the characteristic, for code that reads getValue() rather than the
        // callback argument.
        echo.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, echo, value);
        // Idles so that the broadcasts the app sends for this value reach the fragments.
        ShadowLooper.idleMainLooper();
    }

    /** The last command the app wrote to the device. */
    String lastCommand() {
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        // Null until the app has written something to this GATT.
        return written == null ? null : new String(written, StandardCharsets.UTF_8);
    }
}
