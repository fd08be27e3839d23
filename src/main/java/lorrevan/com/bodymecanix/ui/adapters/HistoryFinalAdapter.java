/*
 * Shows each result string, made of seconds and a label separated by @, as a row with a readable
 * time and that label.
 */
package lorrevan.com.bodymecanix.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lorrevan.com.bodymecanix.R;

public class HistoryFinalAdapter extends ArrayAdapter<String> {
    private Context context;

    public HistoryFinalAdapter(Context context, ArrayList<String> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String historyItemS = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        convertView = inflater.inflate(R.layout.row_history, null);
        // Field 0 must parse as a float and field 1 must exist, or getView throws.
        float sec = Float.parseFloat(historyItemS.split("@")[0]);
        String time = sec+"";

        // Below 1 second the raw float is shown, as in 0.5. From 1 to 60 seconds the value is
        // truncated, so 45.9 gives 45s. Above 60 it becomes whole minutes plus leftover seconds
        // with no unit, so 125.7 gives 2min5.
        if(sec >= 1) time = ((int)sec) +"s";
        if(sec > 60){
            time = ((int)(sec/60))+"min"+((int)(sec%60));
        }

        ((TextView)convertView.findViewById(R.id.date)).setText(time);
        // The date view shows the time, and the duration view is hidden.
        convertView.findViewById(R.id.duration).setVisibility(View.GONE);

        ((TextView)convertView.findViewById(R.id.activity)).setText(historyItemS.split("@")[1]);

        return convertView;
    }

}
