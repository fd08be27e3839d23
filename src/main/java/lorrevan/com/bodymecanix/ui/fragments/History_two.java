/*
 * Shows the activities recorded for a period and an activity type passed in as arguments. It fills
 * the list first from the local database and then, if the server returns entries, from a POST
 * request. newInstance stores the two labels. onCreateView turns the activity label into a filter
 * keyword and the period label into a start timestamp, queries DB_tool for the range up to now and
 * shows the rows through HistoryAdapter. The same range, filter and stored user id then go out
 * with action read_activity, and a non-empty reply replaces the adapter.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;
import lorrevan.com.bodymecanix.model.utils.DB_tool;
import lorrevan.com.bodymecanix.ui.adapters.HistoryAdapter;

public class History_two extends Fragment {
    Context mContext;
    HistoryAdapter mAdapter;
    int isUpdate = 2;
    ListView listview;
    View view;
    ArrayList<String> listActivity;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * The labels are the displayed texts chosen in History_one, not codes; onCreateView matches
     * them against the same resources, so a label from another locale or from a changed resource
     * matches none of the branches.
     */
    public static History_two newInstance(String periode, String activity) {
        History_two f = new History_two();
        Bundle args = new Bundle();
        args.putString("periode", periode);
        args.putString("activity", activity);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history_two, container, false);
        isUpdate = 2;
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        ((TextView) view.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_history));
        view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);
        listview = (ListView) view.findViewById(R.id.listview);
        // The ListView shows this view whenever its adapter has no rows, and also when no adapter
        // was ever set.
        listview.setEmptyView(view.findViewById(R.id.empty));
        // Without arguments, only the back button and the fonts are set up: nothing is loaded and
        // the rows get no click handler.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.date_choose)).setText(getArguments().getString("periode", ""));
            ((TextView) view.findViewById(R.id.activity_choose)).setText(getArguments().getString("activity", ""));
            // An activity label that matches none of the four resource strings, such as the
            // literal Triathlon entry, leaves the filter as an empty string, and both the database
            // query and the request receive that empty value.
            String activityFilter = "";
            if (getArguments().getString("activity", "").equals(getString(R.string.all))) {
                activityFilter = "all";
            } else if (getArguments().getString("activity", "").equals(getString(R.string.running))) {
                activityFilter = "running";
            } else if (getArguments().getString("activity", "").equals(getString(R.string.swimming))) {
                activityFilter = "swimming";
            } else if (getArguments().getString("activity", "").equals(getString(R.string.cycling))) {
                activityFilter = "cycling";
            }

            // The start moves back from now by the chosen span. Week spans subtract 7 days per
            // week, so past 3 weeks gives 21 days. Month spans use calendar months, so going back
            // two months from the 31st into a 30-day month clamps the day to 30. This week is
            // treated as a full 7 days back, and an unmatched label leaves the start at the
            // current time.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            if (getArguments().getString("periode", "").equals(getResources().getQuantityString(R.plurals.past_week, 1, 1))) {
                c.add(Calendar.DATE, -7);
            } else if (getArguments().getString("periode", "").equals(getResources().getQuantityString(R.plurals.past_week, 2, 2))) {
                c.add(Calendar.DATE, -14);
            } else if (getArguments().getString("periode", "").equals(getResources().getQuantityString(R.plurals.past_week, 3, 3))) {
                c.add(Calendar.DATE, -21);
            } else if (getArguments().getString("periode", "").equals(getResources().getQuantityString(R.plurals.past_week, 4, 4))) {
                c.add(Calendar.DATE, -28);
            } else if (getArguments().getString("periode", "").equals(getResources().getQuantityString(R.plurals.past_month, 2, 2))) {
                c.add(Calendar.MONTH, -2);
            } else if (getArguments().getString("periode", "").equals(getResources().getQuantityString(R.plurals.past_month, 3, 3))) {
                c.add(Calendar.MONTH, -3);
            } else if (getArguments().getString("periode", "").equals(getString(R.string.this_week))) {
                c.add(Calendar.DATE, -7);
            }
            // Both bounds use the yyyy-MM-dd HH:mm:ss form to the second, and the database and the
            // server receive them in that form.
            String endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.getTimeInMillis()));

            // If preferences hold no user id, both the local query and the request fall back to
            // -1.
            listActivity = new DB_tool(mContext).readActivity(startDate, endDate, activityFilter, mPrefs.getString("id_user","-1"));
            // The rows are shown in the reverse of the order readActivity returns; the server list
            // below is reversed in the same way, so both sources show in the same direction.
            Collections.reverse(listActivity);
            mAdapter = new HistoryAdapter(mContext, listActivity);
            listview.setAdapter(mAdapter);

            // Same range, filter and user id as the local query, plus the action name that picks
            // the server operation.
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("action", "read_activity"));
            params.add(new BasicNameValuePair("startDate", startDate));
            params.add(new BasicNameValuePair("endDate", endDate));
            params.add(new BasicNameValuePair("activity", activityFilter));
            params.add(new BasicNameValuePair("id_user", mPrefs.getString("id_user","-1")));

            // The reply is cast to String; any parse failure, such as a missing result key or a
            // missing nested array, is only logged and leaves the database list on screen.
            new SendPost(params, new CallBack() {
                @Override
                public void run(Object result) {
                    Log.e(mContext.getString(R.string.app_name), "result Activity:: " + result);
                    try {
                        JSONObject json = new JSONObject((String) result);
                        JSONArray jsonArr = json.getJSONArray("result");
                        // The rows sit two arrays deep: result[0][0] is the array of activity
                        // objects.
                        jsonArr = jsonArr.getJSONArray(0).getJSONArray(0);

                        ArrayList<String> reponse = new ArrayList();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObject = jsonArr.getJSONObject(i);
                            // Each row is flattened to created_at@id_user@name@duration, so the
                            // adapter gets a String list just as it does for the database rows.
                            reponse.add(jsonObject.getString("created_at") + "@" + jsonObject.getString("id_user") + "@" + jsonObject.getString("name") + "@" + jsonObject.getString("duration"));
                        }
                        Collections.reverse(reponse);
                        // An empty server reply keeps the database rows instead of clearing the
                        // list.
                        if (!reponse.isEmpty()) {
                            mAdapter = new HistoryAdapter(mContext, reponse);
                            listview.setAdapter(mAdapter);
                        }
                    } catch (Exception e) {
                        Log.e(mContext.getString(R.string.app_name), "Err:: " + e.getMessage());
                    }
                }
            }).execute();

            // getArguments is not null here, because this listener is set only inside the
            // arguments check.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    Intent intent = new Intent("changeHistoryPage");
                    intent.putExtra("goto", "page_three");
                    intent.putExtra("activity", getArguments().getString("activity", ""));
                    intent.putExtra("periode", getArguments().getString("periode", ""));
                    // Date, activity and duration are read back from the tapped row's text views,
                    // so they carry whatever HistoryAdapter displayed.
                    intent.putExtra("date", ((TextView) v.findViewById(R.id.date)).getText().toString());
                    intent.putExtra("activity_select", ((TextView) v.findViewById(R.id.activity)).getText().toString());
                    // Only the text before the first space is sent, so a duration shown as 45 min
                    // is passed as 45.
                    intent.putExtra("duration", ((TextView) v.findViewById(R.id.duration)).getText().toString().split(" ")[0]);
                    mContext.sendBroadcast(intent);
                }
            });

        }

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeHistoryPage");
                // Returns to the selection page; the chosen period and activity are not sent back.
                intent.putExtra("goto", "page_one");
                mContext.sendBroadcast(intent);
            }
        });

        // initFont needs view and mContext, and both are assigned at the top of this method.
        initFont();
        return view;
    }

    /**
     * Eight text views get the light face, and each one loads the font from the assets separately.
     */
    void initFont() {
        ((TextView) view.findViewById(R.id.title_toolbar)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.date_choose)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.activity_choose)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text1)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text2)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text3)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text4)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.text5)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
    }
}
