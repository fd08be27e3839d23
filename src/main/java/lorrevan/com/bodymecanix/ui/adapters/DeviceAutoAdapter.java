/*
 * Lists devices for automatic connection, with each row showing the name, the MAC address and a
 * state indicator whose drawable depends on whether the DeviceItem reports itself as connected.
 */
package lorrevan.com.bodymecanix.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.entity.DeviceItem;

public class DeviceAutoAdapter extends ArrayAdapter<DeviceItem> {

    private Context context;

    public DeviceAutoAdapter(Context context, List objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItem deviceItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // As in the plain device list, the row is inflated fresh on each call and without a
        // parent.
        convertView = inflater.inflate(R.layout.row_bt_auto, null);
        ((TextView)convertView.findViewById(R.id.name_device)).setText(deviceItem.getDeviceName());

        ((TextView)convertView.findViewById(R.id.mac_address)).setText(deviceItem.getAddress());

        // The not-connected drawable is set first and replaced only when getConnected is true, so
        // every row ends up with exactly one of the two backgrounds.
        convertView.findViewById(R.id.state_img).setBackground(getContext().getResources().getDrawable(R.drawable.corners_hr));
        if(deviceItem.getConnected())
            convertView.findViewById(R.id.state_img).setBackground(getContext().getResources().getDrawable(R.drawable.btn_gradient));

        return convertView;
    }
}
