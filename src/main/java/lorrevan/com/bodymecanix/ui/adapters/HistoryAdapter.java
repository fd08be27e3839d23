/*
 * Turns stored history strings into rows showing a formatted date, a duration in minutes and a
 * localized activity name, each drawn in the Roboto Light font loaded from assets.
 */
package lorrevan.com.bodymecanix.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.entity.HistoryItem;
import lorrevan.com.bodymecanix.model.utils.Constants;

/**
 * Each item is an "@"-separated string; field 0 is the date, 2 the activity and 3 the duration,
 * while field 1 is not used. Fewer than four fields throws.
 */
public class HistoryAdapter extends ArrayAdapter<String> {
    private Context context;

    public HistoryAdapter(Context context, ArrayList<String> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String historyItemS = getItem(position);
        // The item is split once for each field used, and HistoryItem receives the date, activity
        // and duration fields in that order.
        HistoryItem mHistoryItem = new HistoryItem(historyItemS.split("@")[0],historyItemS.split("@")[2],historyItemS.split("@")[3]);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        convertView = inflater.inflate(R.layout.row_history, null);
        // The date must match yyyy-MM-dd HH:mm:ss. If parsing fails, the exception is swallowed
        // and the date view keeps its layout text, while the rest of the row is still filled in.
        try {

            ((TextView)convertView.findViewById(R.id.date)).setText(Constants.formatToDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mHistoryItem.date).getTime()));
        }catch (Exception e){}
        ((TextView)convertView.findViewById(R.id.duration)).setText(mHistoryItem.duration+" min");

        // Only running, swimming and cycling map to localized strings, matched exactly and
        // case-sensitively. Any other activity, such as walking, leaves the label empty.
        String activity = "";
        if(mHistoryItem.activity.equals("running"))
            activity = getContext().getString(R.string.running);
        else if(mHistoryItem.activity.equals("swimming"))
            activity = getContext().getString(R.string.swimming);
        else if(mHistoryItem.activity.equals("cycling"))
            activity = getContext().getString(R.string.cycling);

        ((TextView)convertView.findViewById(R.id.activity)).setText(activity);

        ((TextView)convertView.findViewById(R.id.date)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)convertView.findViewById(R.id.duration)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));
        ((TextView)convertView.findViewById(R.id.activity)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Light.ttf"));


        return convertView;
    }
}
