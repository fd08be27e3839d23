/*
 * Shows one recorded session's vital signs either as a line chart or as a list, with the minimum,
 * average and maximum of the chosen measure. onCreateView turns the session start and its length
 * in minutes, both read from the arguments, into a time window. It loads the readings for that
 * window from the local database and draws heart rate first. It then asks the server for the same
 * window and, if the reply holds any rows, replaces the readings and redraws. The five measure
 * icons update selectParam and call initChart, which rebuilds chart entries, list rows, statistics
 * and axis bounds from mParameterItemList, with getData styling and colouring the single dataset.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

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
import lorrevan.com.bodymecanix.model.entity.ParameterItem;
import lorrevan.com.bodymecanix.model.utils.DB_tool;
import lorrevan.com.bodymecanix.ui.adapters.HistoryFinalAdapter;

/**
 * Views and loaded readings live in fields because the click handlers, the server callback and
 * initChart all reach them after onCreateView has returned.
 */
public class History_three extends Fragment {

    Context mContext;
    /**
     * Raw reading strings, first from the local database and later from the server reply; each
     * becomes one ParameterItem in mParameterItemList.
     */
    ArrayList<String> listValue;
    /**
     * Readings in reversed load order, so index 0 is the reference that every chart x value is
     * measured from; both loaders replace this list and initChart only reads it.
     */
    ArrayList<ParameterItem> mParameterItemList;
    LineChart mChart;
    SharedPreferences mPrefs;
    /**
     * Running total for the average in initChart, reset to zero before each measure is summed.
     */
    float sum;
    TextView graph_view, data_view, title, min, avg, max;
    ListView listview;
    /**
     * Root of the inflated layout; initFont, initChart and the back handler look their views up
     * through it, so it must be set before any of them runs.
     */
    View view;
    /**
     * selectView is 1 while the list is showing and 0 while the chart is; selectParam is the
     * measure the server callback redraws when its reply arrives.
     */
    int selectView = 0, selectParam = 0; /* 0 Heart Rate
                                            1 Breathing
                                            2 Blood oxygen saturation
                                            3 Calories burned
                                            4 body temperature */

    ImageView ic_heart, ic_breath, ic_o2, ic_calories, ic_temp;

    /**
     * Packs the five strings into the arguments bundle for onCreateView. date_select must be in
     * yyyy-MM-dd HH:mm:ss form and duration a whole number of minutes, or no readings are loaded.
     */
    public static History_three newInstance(String date_choose, String activity_choose, String date_select, String activity_select, String duration) {

        History_three f = new History_three();

        Bundle args = new Bundle();
        args.putString("date_choose", date_choose);
        args.putString("activity_choose", activity_choose);
        args.putString("date_select", date_select);
        args.putString("duration", duration);
        args.putString("activity_select", activity_select);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_history_three, container,
                false);
        mContext = getContext();
        // The default preferences hold id_user; when it is missing, -1 is sent to both the
        // database and the server.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        ((TextView) view.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_history));
        view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);

        graph_view = (TextView) view.findViewById(R.id.graph_view);
        data_view = (TextView) view.findViewById(R.id.data_view);

        mChart = (LineChart) view.findViewById(R.id.chart);

        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from intercepting touch events meant for the list.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the ListView still handle the gesture and scroll; only the
                // parent's interception is blocked.
                return false;
            }
        });

        ic_heart = (ImageView) view.findViewById(R.id.ic_heart);
        ic_breath = (ImageView) view.findViewById(R.id.ic_breath);
        ic_o2 = (ImageView) view.findViewById(R.id.ic_o2);
        ic_calories = (ImageView) view.findViewById(R.id.ic_calories);
        ic_temp = (ImageView) view.findViewById(R.id.ic_temp);
        title = (TextView) view.findViewById(R.id.title);
        min = (TextView) view.findViewById(R.id.min_val);
        avg = (TextView) view.findViewById(R.id.avg_val);
        max = (TextView) view.findViewById(R.id.max_val);

        // Each label falls back to an empty string, and duration gets a min suffix, so 30 shows as
        // 30min.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.date_choose)).setText(getArguments().getString("date_choose", ""));
            ((TextView) view.findViewById(R.id.activity_choose)).setText(getArguments().getString("activity_choose", ""));
            ((TextView) view.findViewById(R.id.date_select)).setText(getArguments().getString("date_select", ""));
            ((TextView) view.findViewById(R.id.activity_select)).setText(getArguments().getString("activity_select", ""));
            ((TextView) view.findViewById(R.id.duration)).setText(getArguments().getString("duration", "") + "min");
        }

        // A failure here, such as missing arguments, a date_select in another pattern or a
        // non-numeric duration, jumps to the catch below, so neither the local read nor the server
        // request happens and no readings are charted.
        try {
            // The list is created before anything that can throw, so initChart later finds an
            // empty list rather than null even when loading fails.
            mParameterItemList = new ArrayList<>();

            Calendar c = Calendar.getInstance();
            // The start is parsed and written back with the same pattern, so startDate and endDate
            // share one format for the database query and the request.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getArguments().getString("date_select", "")));
            String startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.getTimeInMillis()));

            // endDate is the start plus duration minutes, and Calendar carries past midnight, so
            // 23:50:00 plus 20 minutes gives 00:10:00 on the following day.
            c.add(Calendar.MINUTE, Integer.parseInt(getArguments().getString("duration")));
            String endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.getTimeInMillis()));

            // The local read comes first so the screen has data before the server replies.
            listValue = new DB_tool(mContext).readParameter(startDate, endDate, mPrefs.getString("id_user", "-1"));
            for (int i = 0; i < listValue.size(); i++)
                mParameterItemList.add(new ParameterItem(listValue.get(i)));
            // After reversing, the last string returned becomes index 0, the origin for x values
            // in initChart.
            Collections.reverse(mParameterItemList);
            Log.e(mContext.getString(R.string.app_name), "result Size :: " + mParameterItemList.size());
            // Heart rate is drawn first, matching selectParam's starting value of 0.
            initChart(0);

            // The request carries the action name plus the same window and user as the local read.
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("action", "read_parameter"));
            params.add(new BasicNameValuePair("startDate", startDate));
            params.add(new BasicNameValuePair("endDate", endDate));
            params.add(new BasicNameValuePair("id_user", mPrefs.getString("id_user", "-1")));

            // The server result replaces the local data when it arrives. initChart then redraws
            // the parameter selected at that moment.
            new SendPost(params, new CallBack() {
                @Override
                public void run(Object result) {
                    Log.e(mContext.getString(R.string.app_name), "result Parameter :: " + result);
                    try {

                        // The reply must be an object whose result array holds one inner array per
                        // reading, with the fields in that array's first object; malformed JSON or
                        // a missing field ends the callback through the empty catch, and the local
                        // readings stay.
                        JSONObject jsonObject = new JSONObject((String) result);
                        JSONArray jsonArr = jsonObject.getJSONArray("result");
                        ArrayList<String> reponse = new ArrayList<String>();

                        for (int i = 0; i < jsonArr.length(); i++) {
                            jsonObject = jsonArr.getJSONArray(i).getJSONObject(0);
                            // Fields are joined with v into one string per reading so it goes
                            // through the same ParameterItem constructor as the local rows; the
                            // order is time, heart rate, breathing, oxygen, temperature, calories.
                            reponse.add(jsonObject.getString("created_at") + "v"
                                    + jsonObject.getString("heart_rate") + "v"
                                    + jsonObject.getString("breatning_rate") + "v"
                                    + jsonObject.getString("blood_oxygen_saturation") + "v"
                                    + jsonObject.getString("body_temperature") + "v"
                                    + jsonObject.getString("calories_burned"));
                        }
                        // An empty reply keeps the local readings instead of blanking the chart.
                        if (!reponse.isEmpty()) {
                            listValue = reponse;
                            mParameterItemList = new ArrayList<>();
                            for (int i = 0; i < listValue.size(); i++)
                                mParameterItemList.add(new ParameterItem(listValue.get(i)));
                            Collections.reverse(mParameterItemList);
                            initChart(selectParam);
                        }
                    } catch (Exception e) {
                    }
                }
            }).execute();
        } catch (Exception e) {
            Log.e("Atalanta", e.getMessage());
        }

        // Chart and list take turns: one is GONE while the other is visible, and the tab text
        // colour follows the visible one.
        graph_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graph_view.setTextColor(getResources().getColor(R.color.grdt22));
                data_view.setTextColor(getResources().getColor(android.R.color.white));
                mChart.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                selectView = 0;
            }
        });

        data_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graph_view.setTextColor(getResources().getColor(android.R.color.white));
                data_view.setTextColor(getResources().getColor(R.color.grdt22));
                mChart.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                selectView = 1;
            }
        });

        ic_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the icon already selected does nothing, so the chart is not rebuilt for
                // no change; otherwise only the tapped icon gets its select drawable and the other
                // four are reset.
                if (selectParam != 0) {
                    ic_heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_select));
                    ic_breath.setImageDrawable(getResources().getDrawable(R.drawable.ic_breath));
                    ic_o2.setImageDrawable(getResources().getDrawable(R.drawable.ic_o2));
                    ic_calories.setImageDrawable(getResources().getDrawable(R.drawable.ic_calories));
                    ic_temp.setImageDrawable(getResources().getDrawable(R.drawable.ic_temp));

                    // The title above the statistics names the measure that initChart is about to
                    // draw.
                    title.setText(getString(R.string.heart_rate));

                    selectParam = 0;
                    initChart(0);
                }
            }
        });

        ic_breath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as heart rate, for index 1.
                if (selectParam != 1) {
                    ic_heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
                    ic_breath.setImageDrawable(getResources().getDrawable(R.drawable.ic_breath_select));
                    ic_o2.setImageDrawable(getResources().getDrawable(R.drawable.ic_o2));
                    ic_calories.setImageDrawable(getResources().getDrawable(R.drawable.ic_calories));
                    ic_temp.setImageDrawable(getResources().getDrawable(R.drawable.ic_temp));

                    title.setText(getString(R.string.breathing_exhalation));

                    selectParam = 1;
                    initChart(1);
                }
            }
        });

        ic_o2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as heart rate, for index 2.
                if (selectParam != 2) {
                    ic_heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
                    ic_breath.setImageDrawable(getResources().getDrawable(R.drawable.ic_breath));
                    ic_o2.setImageDrawable(getResources().getDrawable(R.drawable.ic_o2_select));
                    ic_calories.setImageDrawable(getResources().getDrawable(R.drawable.ic_calories));
                    ic_temp.setImageDrawable(getResources().getDrawable(R.drawable.ic_temp));

                    title.setText(getString(R.string.blood_oxygen_saturation));

                    selectParam = 2;
                    initChart(2);
                }
            }
        });

        ic_calories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as heart rate, for index 3.
                if (selectParam != 3) {
                    ic_heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
                    ic_breath.setImageDrawable(getResources().getDrawable(R.drawable.ic_breath));
                    ic_o2.setImageDrawable(getResources().getDrawable(R.drawable.ic_o2));
                    ic_calories.setImageDrawable(getResources().getDrawable(R.drawable.ic_calories_select));
                    ic_temp.setImageDrawable(getResources().getDrawable(R.drawable.ic_temp));

                    title.setText(getString(R.string.calories_burned));

                    selectParam = 3;
                    initChart(3);
                }
            }
        });

        ic_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as heart rate, for index 4.
                if (selectParam != 4) {
                    ic_heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
                    ic_breath.setImageDrawable(getResources().getDrawable(R.drawable.ic_breath));
                    ic_o2.setImageDrawable(getResources().getDrawable(R.drawable.ic_o2));
                    ic_calories.setImageDrawable(getResources().getDrawable(R.drawable.ic_calories));
                    ic_temp.setImageDrawable(getResources().getDrawable(R.drawable.ic_temp_select));

                    title.setText(getString(R.string.body_temperature));

                    selectParam = 4;
                    initChart(4);
                }
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks whatever receives the changeHistoryPage broadcast to show page_two, passing
                // back the date and activity still shown at the top of this screen.
                Intent intent = new Intent("changeHistoryPage");
                intent.putExtra("date", ((TextView) view.findViewById(R.id.date_choose)).getText().toString());
                intent.putExtra("activity", ((TextView) view.findViewById(R.id.activity_choose)).getText().toString());
                intent.putExtra("goto", "page_two");
                mContext.sendBroadcast(intent);
            }
        });

        initFont();
        return view;
    }

    /**
     * Each call loads Roboto-Light from the assets again and applies it to every label on the
     * screen, including text1 to text5.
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
        ((TextView) view.findViewById(R.id.date_select)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.activity_select)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.duration)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));

        graph_view.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        data_view.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        title.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        min.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        avg.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        max.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
    }

    /**
     * Rebuilds the chart and list for one measure from mParameterItemList; callers pass 0 to 4 as
     * listed for selectParam, and with an empty list only the chart options and axes are set.
     */
    void initChart(final int selectParameter) {
        // LineChart is a ViewGroup, so this clears any child views before the chart is looked up
        // again from the layout.
        if (mChart != null)
            mChart.removeAllViews();
        mChart = (LineChart) view.findViewById(R.id.chart);

        // These touch and zoom options are applied on every call, before any data is set.
        mChart.getDescription().setEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setPinchZoom(true);

        // With no readings, min, avg and max keep their previous text and the list adapter is left
        // unchanged.
        if (!mParameterItemList.isEmpty()) {
            ArrayList<Entry> graph_values = new ArrayList<>();
            ArrayList<String> list_values = new ArrayList<>();

            try {
                if (selectParameter == 0) {
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        // x is how many whole seconds item i is earlier than item 0, each time
                        // being cut to seconds before subtracting; if item 0 is 10:05:00 and item
                        // i is 10:03:30, x is 90.
                        float xValue = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(0).date).getTime() / 1000)
                                - (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(i).date).getTime() / 1000);
                        graph_values.add(new Entry(xValue, mParameterItemList.get(i).heart));
                        // Each list row is x and the reading joined by @, which is the form
                        // HistoryFinalAdapter is given.
                        list_values.add(xValue + "@" + mParameterItemList.get(i).heart);
                    }
                    // sum is a float, so fractional readings add up in full.
                    sum = 0;
                    // min starts at the first reading and max at 0, and each comparison parses
                    // back the text the view holds, so the displayed max is never below 0.
                    min.setText("" + mParameterItemList.get(0).heart);
                    max.setText("0");
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        sum += mParameterItemList.get(i).heart;
                        if (Float.parseFloat(min.getText().toString()) > mParameterItemList.get(i).heart)
                            min.setText("" + mParameterItemList.get(i).heart);
                        if (Float.parseFloat(max.getText().toString()) < mParameterItemList.get(i).heart)
                            max.setText("" + mParameterItemList.get(i).heart);
                    }
                    // The average is cut to a whole number, and the list is non-empty here. For
                    // example, a sum of 437 over 6 readings shows 72.
                    avg.setText("" + (int) (sum / mParameterItemList.size()));
                } else if (selectParameter == 1) {
                    // Same steps as heart rate, using the breath field.
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        float xValue = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(0).date).getTime() / 1000)
                                - (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(i).date).getTime() / 1000);
                        graph_values.add(new Entry(xValue, mParameterItemList.get(i).breath));
                        list_values.add(xValue + "@" + mParameterItemList.get(i).breath);
                    }
                    sum = 0;
                    min.setText("" + mParameterItemList.get(0).breath);
                    max.setText("0");
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        sum += mParameterItemList.get(i).breath;
                        // Comparing against the shown text means min and max round-trip through a
                        // string on every reading.
                        if (Float.parseFloat(min.getText().toString()) > mParameterItemList.get(i).breath)
                            min.setText("" + mParameterItemList.get(i).breath);
                        if (Float.parseFloat(max.getText().toString()) < mParameterItemList.get(i).breath)
                            max.setText("" + mParameterItemList.get(i).breath);
                    }
                    avg.setText("" + (int) (sum / mParameterItemList.size()));
                } else if (selectParameter == 2) {
                    // Same steps as heart rate, using the o2 field.
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        float xValue = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(0).date).getTime() / 1000)
                                - (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(i).date).getTime() / 1000);
                        graph_values.add(new Entry(xValue, mParameterItemList.get(i).o2));
                        list_values.add(xValue + "@" + mParameterItemList.get(i).o2);
                    }
                    sum = 0;
                    min.setText("" + mParameterItemList.get(0).o2);
                    max.setText("0");
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        sum += mParameterItemList.get(i).o2;
                        if (Float.parseFloat(min.getText().toString()) > mParameterItemList.get(i).o2)
                            min.setText("" + mParameterItemList.get(i).o2);
                        if (Float.parseFloat(max.getText().toString()) < mParameterItemList.get(i).o2)
                            max.setText("" + mParameterItemList.get(i).o2);
                    }
                    avg.setText("" + (int) (sum / mParameterItemList.size()));
                } else if (selectParameter == 3) {
                    // Same steps as heart rate, using the calories field.
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        float xValue = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(0).date).getTime() / 1000)
                                - (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(i).date).getTime() / 1000);
                        graph_values.add(new Entry(xValue, mParameterItemList.get(i).calories));
                        list_values.add(xValue + "@" + mParameterItemList.get(i).calories);
                    }
                    sum = 0;
                    min.setText("" + mParameterItemList.get(0).calories);
                    max.setText("0");
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        sum += mParameterItemList.get(i).calories;
                        if (Float.parseFloat(min.getText().toString()) > mParameterItemList.get(i).calories)
                            min.setText("" + mParameterItemList.get(i).calories);
                        if (Float.parseFloat(max.getText().toString()) < mParameterItemList.get(i).calories)
                            max.setText("" + mParameterItemList.get(i).calories);
                    }
                    avg.setText("" + (int) (sum / mParameterItemList.size()));
                } else if (selectParameter == 4) {
                    // Same steps as heart rate, using the temp field; only its average differs,
                    // rounding to one decimal, so a sum of 109.5 over 3 readings gives 1095
                    // divided by 3, rounded to 365, shown as 36.5.
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        float xValue = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(0).date).getTime() / 1000)
                                - (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mParameterItemList.get(i).date).getTime() / 1000);
                        graph_values.add(new Entry(xValue, mParameterItemList.get(i).temp));
                        list_values.add(xValue + "@" + mParameterItemList.get(i).temp);
                    }
                    sum = 0;
                    min.setText("" + mParameterItemList.get(0).temp);
                    max.setText("0");
                    for (int i = 0; i < mParameterItemList.size(); i++) {
                        sum += mParameterItemList.get(i).temp;
                        if (Float.parseFloat(min.getText().toString()) > mParameterItemList.get(i).temp)
                            min.setText("" + mParameterItemList.get(i).temp);
                        if (Float.parseFloat(max.getText().toString()) < mParameterItemList.get(i).temp)
                            max.setText("" + mParameterItemList.get(i).temp);
                    }
                    // The temperature average keeps one decimal, like its readings.
                    avg.setText("" + Math.round(sum * 10 / mParameterItemList.size()) / 10f);
                }
            } catch (Exception e) {
                // A parse failure stops the loop but keeps the entries built so far, and they are
                // still charted below; the statistics are then not updated for this measure.
                Log.e("Atalanta", "Error 3" + e.getMessage());
                Toast.makeText(mContext, "Error 3", Toast.LENGTH_SHORT).show();
            }

            // The dataset at index 0 is the only one getData adds, which the cast on the next line
            // relies on.
            LineData data = getData(graph_values, selectParameter);

            // set data
            ((LineDataSet) data.getDataSetByIndex(0)).setCircleColorHole(Color.rgb(208, 32, 30));
            data.setValueTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/new_athletic.ttf"));
            // x values are seconds, so the visible range limit of 40 below shows at most 40
            // seconds of readings at once.
            mChart.setData(data);

            // restrain the maximum scale-out factor
            mChart.setVisibleXRangeMaximum(40);
            // move to the latest entry, which is item 0 at x 0
            mChart.moveViewToX(0);
            // The list shows the same points as the chart, as x@value strings.
            final HistoryFinalAdapter mAdapter = new HistoryFinalAdapter(mContext, list_values);
            listview.setAdapter(mAdapter);
        }

        // Description, legend and axis setup run even with no readings, so an empty chart still
        // gets the correct Y bounds.
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextColor(Color.rgb(44, 106, 137));
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);
        // Labels count seconds before item 0: values up to 1 print as the raw float, above 1 as
        // whole seconds, and above 60 as minutes then leftover seconds, so 45 shows 45s and 125
        // shows 2min5.
        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String returnVal;
                try {
                    returnVal = value + "";
                    if (value > 1)
                        returnVal = (int) value + "s";
                    if (value > 60)
                        returnVal = (int) (value / 60) + "min" + (int) (value % 60);
                } catch (Exception e) {
                    returnVal = "err";
                }
                return returnVal;
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.rgb(44, 106, 137));
        // Each measure has fixed bounds that do not follow the readings, so charts of the same
        // measure share one scale.
        if (selectParameter == 0) { // heart rate
            leftAxis.setAxisMaximum(220f);
            leftAxis.setAxisMinimum(20f);
        } else if (selectParameter == 1) {  // breathing exhalation
            leftAxis.setAxisMaximum(100f);
            leftAxis.setAxisMinimum(10f);
        } else if (selectParameter == 2) { // blood oxygen saturation
            leftAxis.setAxisMaximum(100f);
            leftAxis.setAxisMinimum(50f);
        } else if (selectParameter == 4) { // body temperature
            leftAxis.setAxisMaximum(42f);
            leftAxis.setAxisMinimum(32f);
        } else if (selectParameter == 3) { // calories burned
            leftAxis.setAxisMaximum(600f);
            leftAxis.setAxisMinimum(0f);
        }
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis is drawn, matching the dataset's LEFT dependency set in getData.
        rightAxis.setEnabled(false);
    }

    /**
     * Builds the single dataset for the given entries: a 1.5-wide line with no circles and no
     * value labels, coloured by measure.
     */
    private LineData getData(ArrayList<Entry> values, int selectParameter) {

        // create a dataset and give it a type
        LineDataSet set = new LineDataSet(values, "");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setValueTextColor(ColorTemplate.getHoloBlue());
        set.setLineWidth(1.5f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        set.setDrawCircleHole(false);

        // The returned LineData holds just this one set, which initChart reads back at index 0.
        LineData data = new LineData(set);
        data.setValueTextSize(9f);

        // The default matches the heart rate colours, so an index outside 1 to 4 is coloured as
        // heart rate.
        int[] colorList = new int[]{R.color.grdt12, R.color.grdt12, R.color.grdt13};

        if (selectParameter == 0) { // heart rate
            colorList = new int[]{R.color.grdt12, R.color.grdt12, R.color.grdt13};
        } else if (selectParameter == 1) {  // breathing exhalation
            colorList = new int[]{R.color.grdt22, R.color.grdt22, R.color.grdt23};
        } else if (selectParameter == 2) { // blood oxygen saturation
            colorList = new int[]{R.color.grdt32, R.color.grdt32, R.color.grdt33};
        } else if (selectParameter == 3) { // calories burned
            colorList = new int[]{R.color.grdt42, R.color.grdt42, R.color.grdt43};
        } else if (selectParameter == 4) { // body temperature
            colorList = new int[]{R.color.grdt52, R.color.grdt52, R.color.grdt53};
        }
        // This overload takes colour resource ids and resolves them through the context, replacing
        // the Holo blue line colour set above.
        set.setColors(colorList, mContext);

        return data;
    }

}
