package lorrevan.com.bodymecanix.model.utils;

/**
 * UUIDs of the sensor's GATT data service (Nordic UART style) and of the characteristic the app
 * writes its commands to and receives the device's answers on.
 */
public class SampleGattAttributes {
    public static final String SERVICE_STRING = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Commands are written to and answers received on this same characteristic.
     */
    public static final String CHARACTERISTIC_ECHO_STRING = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /** The standard Client Characteristic Configuration descriptor, written to turn notifications on. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
