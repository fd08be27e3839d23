/*
 * A bound service that owns a single GATT client. connect opens the client,
 * onConnectionStateChange starts service discovery, and onServicesDiscovered stores the echo
 * characteristic and turns on its notifications. From then on each value the device sends is
 * broadcast as text in ACTION_DATA_AVAILABLE. initialize must succeed before connect. sendMessage
 * works only once discovery has stored the characteristic, and close resets the client, the
 * address and the characteristic together.
 */
package lorrevan.com.bodymecanix.model.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

import lorrevan.com.bodymecanix.model.utils.SampleGattAttributes;
import lorrevan.com.bodymecanix.model.utils.ble.BluetoothUtils;

/**
 * Keeps the GATT connection to the sensor. Activities bind to it, call initialize() and
 * connect(address), send commands with sendMessage and listen for the broadcasts below.
 */
public class BluetoothLeService extends Service {

    /**
     * These are sent with sendBroadcast, and receivers register for the action strings. Only
     * ACTION_DATA_AVAILABLE carries EXTRA_DATA.
     */
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /** Extra of ACTION_DATA_AVAILABLE: the text the device sent. */
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Fetched in initialize and reused by later calls.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The device that mBluetoothGatt belongs to. connect compares against it to reuse the client,
     * and close clears it.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /** Found once the services are discovered; null until then and after a disconnection. */
    private BluetoothGattCharacteristic mEchoCharacteristic;

    /**
     * These callbacks run on a Bluetooth binder thread, not the main thread, and results reach the
     * app only through the broadcasts.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connected is broadcast before discovery starts, so sendMessage still returns false
            // until onServicesDiscovered stores the characteristic.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("Atalanta", "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // discoverServices only reports whether discovery started; the outcome arrives in
                // onServicesDiscovered.
                Log.i("Atalanta", "Attempting to start service discovery: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i("Atalanta", "Disconnected from GATT server.");
                // Cleared so sendMessage refuses to write over a lost link. The GATT client is
                // kept, so connect with the same address reconnects it.
                mEchoCharacteristic = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure no characteristic is stored, and sendMessage keeps returning false.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w("Atalanta", "onServicesDiscovered received: " + status);
                return;
            }
            BluetoothGattCharacteristic characteristic = BluetoothUtils.findEchoCharacteristic(gatt);
            if (characteristic == null) {
                Log.e("Atalanta", "Echo characteristic not found");
                return;
            }
            mEchoCharacteristic = characteristic;
            // This enables delivery on the phone side only. Without it, onCharacteristicChanged is
            // not called even when the device notifies.
            gatt.setCharacteristicNotification(characteristic, true);
            // Notifications reach the app only once the device is told so through its
            // configuration descriptor.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            // If the characteristic lacks the configuration descriptor, local delivery stays on
            // but nothing is written to the device.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads and notifications produce the same broadcast, so receivers cannot tell
                // which one delivered a value.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        // getValue holds the last value read or notified. Null means nothing has arrived yet, and
        // then no broadcast is sent.
        byte[] data = characteristic.getValue();
        if (data == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Decoded with the platform default charset, which is UTF-8 on Android, matching the bytes
        // sendMessage writes.
        intent.putExtra(EXTRA_DATA, new String(data));
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        /**
         * Clients in the same process get the service object itself and call its methods directly.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The connection is released when the last client unbinds.
        close();
        // The default onUnbind returns false, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

    /**
     * Gets the Bluetooth adapter. Returns false when the device has none.
     */
    public boolean initialize() {
        // Later calls reuse the manager but read the adapter again each time.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e("Atalanta", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("Atalanta", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Starts connecting to the device with this MAC address; the result arrives later as
     * ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. Returns false when the connection cannot
     * even be started (no adapter, bad address, no permission).
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w("Atalanta", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        try {
            // The same device again: reuse its GATT client.
            if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
                // Reconnects the existing client with the same callback, so the connection and
                // discovery sequence runs again.
                return mBluetoothGatt.connect();
            }
            // A malformed address throws IllegalArgumentException, which is caught below.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("Atalanta", "Device not found.  Unable to connect.");
                return false;
            }
            // The client of a different device is released before a new one opens, so only one
            // GATT client is held at a time.
            close();
            // autoConnect false asks for a direct connection now instead of waiting in the
            // background for the device to appear.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            if (mBluetoothGatt == null) {
                return false;
            }
            // The address is recorded only once a client exists; close above has already cleared
            // the previous one.
            mBluetoothDeviceAddress = address;
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("Atalanta", "connect: bad address " + address);
            return false;
        } catch (SecurityException e) {
            Log.e("Atalanta", "connect: " + e.getMessage());
            return false;
        }
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        try {
            // The client is kept. The outcome arrives as ACTION_GATT_DISCONNECTED, and connect
            // with the same address can reuse the client.
            mBluetoothGatt.disconnect();
        } catch (SecurityException e) {
            Log.e("Atalanta", "disconnect: " + e.getMessage());
        }
    }

    /**
     * Releases the GATT client; connect must be called again afterwards.
     */
    public void close() {
        // A second call, or a call before connect, does nothing.
        if (mBluetoothGatt == null) {
            return;
        }
        try {
            mBluetoothGatt.close();
        } catch (SecurityException e) {
            Log.e("Atalanta", "close: " + e.getMessage());
        }
        // All three fields are reset together, so a later connect builds a new client even for the
        // same address.
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
        mEchoCharacteristic = null;
    }

    /**
     * Writes the text's bytes to the echo characteristic. Returns false (and sends nothing) until
     * the services have been discovered.
     */
    public boolean sendMessage(String message) {
        // A null message is refused with false instead of throwing.
        if (mBluetoothGatt == null || mEchoCharacteristic == null || message == null) {
            Log.w("Atalanta", "sendMessage: not ready");
            return false;
        }
        try {
            // The UTF-8 bytes replace the characteristic's stored value. writeCharacteristic
            // returns whether the write was started, not whether the device received it.
            mEchoCharacteristic.setValue(message.getBytes(Charset.forName("UTF-8")));
            return mBluetoothGatt.writeCharacteristic(mEchoCharacteristic);
        } catch (SecurityException e) {
            Log.e("Atalanta", "sendMessage: " + e.getMessage());
            return false;
        }
    }
}
