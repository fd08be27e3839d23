/*
 * Shows each scanned Bluetooth device as a row holding the name and MAC address taken from its
 * DeviceItem.
 */
package lorrevan.com.bodymecanix.ui.adapters;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.entity.DeviceItem;

public class DeviceAdapter extends ArrayAdapter<DeviceItem> {

    private BluetoothAdapter bTAdapter;
    private Context context;

    public DeviceAdapter(Context context, List objects, BluetoothAdapter bTAdapter) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.bTAdapter=bTAdapter;
        this.context = context;
    }

    /**
     * getItem reads from the list passed to the constructor. A fresh row_bt row is inflated for
     * every position with no parent, so the list's layout parameters are not applied to the row's
     * root.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItem deviceItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        convertView = inflater.inflate(R.layout.row_bt, null);
        ((TextView)convertView.findViewById(R.id.name_device)).setText(deviceItem.getDeviceName());

        ((TextView)convertView.findViewById(R.id.mac_address)).setText(deviceItem.getAddress());
        return convertView;
    }
}
