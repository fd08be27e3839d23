/*
 * Finds GATT characteristics on a connected BluetoothGatt by comparing UUID text, ignoring case,
 * against constants in SampleGattAttributes, and reads two write and indicate property bits. Every
 * lookup first takes the first service matching SERVICE_STRING, then scans only that service's
 * characteristics for CHARACTERISTIC_ECHO_STRING. findCharacteristics collects every match, while
 * findEchoCharacteristic stops at the first. If the gatt lists no services, or none matches,
 * lookups give an empty list or null rather than failing.
 */
package lorrevan.com.bodymecanix.model.utils.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lorrevan.com.bodymecanix.model.utils.SampleGattAttributes;

public class BluetoothUtils {


    /**
     * Returns a new list, never null, holding every characteristic in the first matching service
     * whose UUID equals the echo string, in the service's own order; it is empty when no service
     * matches.
     */
    public static List<BluetoothGattCharacteristic> findCharacteristics(BluetoothGatt bluetoothGatt) {
        List<BluetoothGattCharacteristic> matchingCharacteristics = new ArrayList<>();
        List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
        BluetoothGattService service = findService(serviceList);
        if (service != null) {
            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                if (isMatchingCharacteristic(characteristic)) {
                    matchingCharacteristics.add(characteristic);
                }
            }
        }

        return matchingCharacteristics;
    }
    /**
     * Gives the first echo characteristic of the matching service, or null when the service or the
     * characteristic is absent.
     */
    @Nullable
    public static BluetoothGattCharacteristic findEchoCharacteristic(BluetoothGatt bluetoothGatt) {
        return findCharacteristic(bluetoothGatt, SampleGattAttributes.CHARACTERISTIC_ECHO_STRING);
    }
    /**
     * Logs each characteristic UUID it scans and returns the first one in iteration order matching
     * uuidString, so later duplicates are never reached.
     */
    @Nullable
    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt bluetoothGatt, String uuidString) {
        List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
        BluetoothGattService service = findService(serviceList);
        if (service != null) {
            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                Log.d("Atalanta", "findCharacteristic "+ characteristic.getUuid().toString());
                if (characteristicMatches(characteristic, uuidString)) {
                    return characteristic;
                }
            }
        }

        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isEchoCharacteristic(BluetoothGattCharacteristic characteristic) {
        return characteristicMatches(characteristic, SampleGattAttributes.CHARACTERISTIC_ECHO_STRING);
    }

    /**
     * A null characteristic yields false instead of throwing, so callers can pass an unchecked
     * value.
     */
    private static boolean characteristicMatches(BluetoothGattCharacteristic characteristic, String uuidString) {
        boolean matches=false;
        if (characteristic != null) {
            UUID uuid = characteristic.getUuid();
            matches = uuidMatches(uuid.toString(), uuidString);
        }
        return matches;
    }

    /**
     * Same check as characteristicMatches, with the echo UUID fixed as the only candidate.
     */
    private static boolean isMatchingCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean matches=false;
        if (characteristic != null) {
            UUID uuid = characteristic.getUuid();
            matches = matchesCharacteristicUuidString(uuid.toString());
        }
        return matches;
    }
    private static boolean matchesCharacteristicUuidString(String characteristicIdString) {
        return uuidMatches(characteristicIdString,SampleGattAttributes.CHARACTERISTIC_ECHO_STRING);
    }

    /**
     * True when the write-without-response bit is clear: properties 0x08 (write only) gives 0x08 &
     * 0x04 = 0, so true; 0x0C gives 0x04, so false. Expects a non-null characteristic.
     */
    public static boolean requiresResponse(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) !=
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    }

    /**
     * True only when the indicate bit is set: properties 0x30 (notify and indicate) gives 0x20, so
     * true; 0x10 (notify only) gives 0, so false.
     */
    public static boolean requiresConfirmation(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) ==
                BluetoothGattCharacteristic.PROPERTY_INDICATE;
    }

    private static boolean matchesServiceUuidString(String serviceIdString) {
        return uuidMatches(serviceIdString, SampleGattAttributes.SERVICE_STRING);
    }
    /**
     * Scans services in list order and keeps the first whose UUID matches, logging each UUID on
     * the way; an empty list gives null.
     */
    @Nullable
    private static BluetoothGattService findService(List<BluetoothGattService> serviceList) {

        BluetoothGattService service = null;
        for (BluetoothGattService serviceItem : serviceList) {
            String serviceIdString = serviceItem.getUuid().toString();
            Log.d("Atalanta", "serviceIdString "+ serviceIdString);
            if (matchesServiceUuidString(serviceIdString)) {
                service = serviceItem;
                break;
            }
        }

        return service;
    }
    /**
     * Case is ignored because UUID.toString produces lowercase hex, so a constant written in
     * uppercase still matches; with no candidates the result is false, and uuidString must be
     * non-null.
     */
    private static boolean uuidMatches(String uuidString, String... matches) {
        boolean matched=false;
        for (String match : matches) {
            if (uuidString.equalsIgnoreCase(match)) {
                matched = true;
                break;
            }
        }
        return matched;
    }
}
