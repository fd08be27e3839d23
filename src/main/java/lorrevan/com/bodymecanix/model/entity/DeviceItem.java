package lorrevan.com.bodymecanix.model.entity;

/**
 * A Bluetooth device row: its name, MAC address and whether it is connected (or paired).
 */
public class DeviceItem {
    private String deviceName;
    private String address;
    private boolean connected;

    public DeviceItem(String deviceName, String address, boolean connected) {
        this.deviceName = deviceName;
        this.address = address;
        this.connected = connected;
    }

    /**
     * The fields are fixed at construction, so a change of connection state needs a new item.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    public boolean getConnected() {
        return connected;
    }
}
