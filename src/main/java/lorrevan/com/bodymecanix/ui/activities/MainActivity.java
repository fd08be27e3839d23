/*
 * Runs the main monitoring screen. It binds to BluetoothLeService for the device address passed by
 * ScanDeviceActivity and parses each 15-character data frame into five rows in
 * bodyParameterItemList: heart rate, breathing, oxygen, temperature and calories. Every frame
 * updates each row's min, current and max values, adds a chart Entry per row, checks the heart,
 * temperature and battery alert thresholds, saves a record through DB_tool and redraws whatever
 * selectParameter points at. All outgoing traffic goes through one channel: mSenderBT resends the
 * sendMsg preference every 500 ms while connected, so starting, pausing, resuming or ending a
 * workout only rewrites that preference. A ModeActivity result starts either a timed countdown or
 * a four-hour free-training timer, and the timed countdown's progress bar also gives the chart x
 * positions.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.Direction;
import at.grabner.circleprogress.TextMode;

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
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendPost;
import lorrevan.com.bodymecanix.model.entity.BodyParameter;
import lorrevan.com.bodymecanix.model.service.BluetoothLeService;
import lorrevan.com.bodymecanix.model.utils.Constants;
import lorrevan.com.bodymecanix.model.utils.DB_tool;
import lorrevan.com.bodymecanix.ui.adapters.BodyParameterAdapter;

/**
 * Lifecycle callbacks, the GATT receiver, click listeners, Handler loops and CountDownTimers all
 * read and write these shared fields. The Handlers and timers are created on the main thread and
 * call back there.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult; only the connect, enable-Bluetooth and mode codes
     * have cases there.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CODE_MODE = 3;
    private static final int REQUEST_CODE_PROFILE = 5;
    /**
     * Index into bodyParameterItemList of the parameter shown in the circle, message line and
     * chart. It is -1 until a row is picked, and receiveData renders -1 the same way as 0, heart
     * rate.
     */
    int selectParameter = -1;
    TextView min_val, min_txt;
    TextView avg_val, avg_txt;
    TextView max_val, max_txt;
    TextView current_msg;
    TextView mToolBarTextView;
    TextView pause_time;
    TextView notification, calibration, history, setting, mode, profile;
    TextView body_temp_value;
    TextView calorie_burned_value;
    LineChart mChart;
    YAxis leftAxis;
    XAxis xl;
    ImageView battery;
    /**
     * True while the circle is on screen. The ic_view handler flips it after swapping between the
     * circle and the min/average/max panel.
     */
    boolean isCircularView = true;
    /**
     * These three flags latch, so each alert overlay opens once per threshold crossing;
     * receiveData clears a flag when the reading returns to the safe side. Preference keys with
     * the same names decide whether each alert runs at all, but they are separate values.
     */
    boolean isShowBatteryAlert = false;
    boolean isShowTempAlert = false;
    boolean isShowHeartAlert = false;

    CircleProgressView mCircleView;
    ProgressBar mProgressBar;
    ProgressBar mProgressBar_pause2;
    ProgressBar mProgressBarSport;
    TextView curTime;
    TextView maxTime;
    TextView curTimeSport;
    TextView maxTimeSport;
    DrawerLayout drawer;
    LinearLayout table;
    ImageView img_temp;
    ImageView img_calorie;
    LinearLayout body_temperature_lyt;
    LinearLayout calorie_burned_lyt;
    LinearLayout topView;
    ListView listview;
    LineData data;
    LinearLayout navList;
    String msgDB;
    Date hbdDate;
    int myAge;
    String myGenre;
    int myWeight;
    int timeWorkOut;
    /**
     * Per-session chart histories, one Entry per received frame, with x taken from mProgressBar's
     * progress. A new workout from ModeActivity replaces them with empty lists.
     */
    ArrayList<Entry> heart_rate_values;
    ArrayList<Entry> breathing_values;
    ArrayList<Entry> bOxy_saturation_values;
    ArrayList<Entry> body_temp_values;
    ArrayList<Entry> calories_burned_values;
    /**
     * sendMsg in these preferences is the outgoing command. Edits made through prefsEditor are
     * invisible to mPrefs.getString until commit(), so every write here is followed by commit()
     * before mSenderBT reads it again.
     */
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    Context mContext;
    CountDownTimer mCountDownTimer;
    CountDownTimer mCountDownTimerFreeTraining;
    String activity = "";
    String selectMode = "";
    /**
     * Heart-rate alert threshold in bpm. Each heart reading first resets it to 1000, so no alert
     * can fire unless an age band in receiveData sets a real limit.
     */
    int LIMIT = 1000;
    /**
     * Temperature threshold compared with the displayed value, so receiveData sets it to 38 in
     * Celsius mode or to Constants.cel2far(38) in Fahrenheit mode.
     */
    float TempLimit = 38;
    View stateLayout;
    boolean isSendMsg = true;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Set only when myAge falls in one of the age bands; without it the heart alert is skipped
     * whatever the reading.
     */
    boolean activeHeartAlert = false;
    TimeZone tz = TimeZone.getTimeZone("UTC");
    /**
     * Formats elapsed milliseconds as H:mm:ss. onCreate sets it to UTC so a Date built from a
     * duration prints as that duration, for example 75000 ms gives 0:01:15; dfSport does the same
     * as mm:ss.
     */
    SimpleDateFormat df = new SimpleDateFormat("H:mm:ss");
    SimpleDateFormat dfSport = new SimpleDateFormat("mm:ss");
    /**
     * Seconds left in a timed workout while the countdown runs. Zero means no timed workout, which
     * the pause handlers test.
     */
    private long leftTime = 0;
    /**
     * Milliseconds left in free training, counted down from four hours.
     */
    private long leftTimeFreeTraining = 0;
    /**
     * Elapsed workout time written by caloriesBurned. The end buttons round it and store it
     * through DB_tool.updateDuration, so it holds the value from the last frame received.
     */
    float timeTraining = 0.0f;
    private String mDeviceAddress;
    private boolean mConnected = false;
    private Handler mHandlerSendMsg;
    /**
     * Period in milliseconds between sends of the sendMsg preference.
     */
    private int mInterval = 500;
    /**
     * Sends the current sendMsg and reposts itself every mInterval ms, but only while mConnected
     * is true. Once a disconnect clears the flag the next run neither sends nor reposts, and the
     * next ACTION_GATT_CONNECTED starts it again.
     */
    Runnable mSenderBT = new Runnable() {
        @Override
        public void run() {
            if(mConnected)
            {
                // An empty sendMsg sends nothing but keeps the loop scheduled. sendMsg is empty
                // after onDestroy writes "" or after sign-out clears all preferences.
                if(!mPrefs.getString("sendMsg","").isEmpty())
                mBluetoothLeService.sendMessage(mPrefs.getString("sendMsg",""));
                mHandlerSendMsg.postDelayed(mSenderBT, mInterval);
            }
        }
    };
    /**
     * Five rows in type order 1 to 5. receiveData and the UI read and write rows by fixed indices
     * 0 to 4, so the order built in onCreate must be kept.
     */
    private ArrayList<BodyParameter> bodyParameterItemList;
    private BodyParameterAdapter mAdapter;
    /**
     * Gates the checkConnection loop. onPause clears it so the next scheduled run stops reposting;
     * onResume sets it and runs the loop again.
     */
    boolean isRun = true;
    /**
     * Polls Constants.isOnline about once a second and shows stateLayout only while it reports
     * offline.
     */
    Runnable checkConnection = new Runnable() {
        @Override
        public void run() {
            if (isRun) {
                if (Constants.isOnline(mContext)) {
                    stateLayout.setVisibility(View.GONE);
                } else {
                    stateLayout.setVisibility(View.VISIBLE);
                }
                mHandlerCheckConnect.postDelayed(checkConnection, 1000L);
            }
        }
    };
    private Handler mHandlerCheckConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A permitAll thread policy turns off StrictMode's detection, so disk or network work on
        // the main thread is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A single editor shared by every handler; each sequence of puts ends with commit(), which
        // writes to storage synchronously.
        prefsEditor = mPrefs.edit();
        // Profile values are stored as strings. Any exception skips the rest of the block, so
        // myWeight, myGenre and myAge keep their defaults (0, null and 0) from the point where
        // parsing stopped.
        try {
            myWeight = Integer.parseInt(mPrefs.getString("weight", "0"));
            myGenre = mPrefs.getString("genre", "");
            timeWorkOut = 0;
            // Date.getYear counts years since 1900 and getMonth is zero-based; getAge receives
            // them unchanged. The pattern's hh is the 1 to 12 hour field.
            hbdDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(mPrefs.getString("birthday", ""));
            myAge = Constants.getAge(hbdDate.getYear(), hbdDate.getMonth(), hbdDate.getDate());
        } catch (Exception e) {
            Log.e("Atalanta", "+++++++++++++++++++++" + e.getMessage());
            Log.e("Atalanta", "weight " + mPrefs.getString("weight", "0"));
            Log.e("Atalanta", "genre " + mPrefs.getString("genre", ""));
            Log.e("Atalanta", "birthday " + mPrefs.getString("birthday", ""));
            Toast.makeText(mContext, getString(R.string.trouble_reading_birthyear), Toast.LENGTH_SHORT).show();
        }

        // initWidget must come first, because checkConnection, the circle listener and everything
        // below use the views it looks up.
        initWidget();
        mHandlerCheckConnect = new Handler();
        // Runs immediately once; later runs are posted by the runnable itself.
        checkConnection.run();
        mCircleView.setDirection(Direction.CCW);
        // While the circle spins it shows plain text without its unit; the idle, animating and
        // start-after-spinning states switch it back to percent text.
        mCircleView.setOnAnimationStateChangedListener(
                new AnimationStateChangedListener() {
                    @Override
                    public void onAnimationStateChanged(AnimationState _animationState) {
                        switch (_animationState) {
                            case IDLE:
                            case ANIMATING:
                            case START_ANIMATING_AFTER_SPINNING:
                                mCircleView.setTextMode(TextMode.PERCENT);
                                break;
                            case SPINNING:
                                mCircleView.setTextMode(TextMode.TEXT);
                                mCircleView.setUnitVisible(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );

        // The pairing overlay shows until the service fails to initialize or the receiver reports
        // a connect or disconnect, which swaps in the success or failure overlay.
        findViewById(R.id.lyt_pairing).setVisibility(View.VISIBLE);

        // Bluetooth is bound and the receiver registered only when the launching intent carries a
        // device address. Otherwise mBluetoothLeService stays null and the Bluetooth branches of
        // onDestroy do nothing.
        if (getIntent().hasExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS)) {
            mDeviceAddress = getIntent().getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS);
            Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }

        // Rows start at zero, and receiveData's min tracking treats a stored min of 0 as not yet
        // set.
        bodyParameterItemList = new ArrayList<>();
        bodyParameterItemList.add(new BodyParameter(1, (float) 0.0));
        bodyParameterItemList.add(new BodyParameter(2, (float) 0.0));
        bodyParameterItemList.add(new BodyParameter(3, (float) 0.0));
        bodyParameterItemList.add(new BodyParameter(4, (float) 0.0));
        bodyParameterItemList.add(new BodyParameter(5, (float) 0.0));
        mAdapter = new BodyParameterAdapter(this, bodyParameterItemList);
        listview.setAdapter(mAdapter);

        // Initial command for the send loop, replaced when a workout starts, pauses or ends.
        prefsEditor.putString("sendMsg", "M");
        prefsEditor.commit();
        // UTC keeps both formatters from adding the device's offset to durations.
        df.setTimeZone(tz);
        dfSport.setTimeZone(tz);

        // These three steps use fields set by initWidget and the adapter created above.
        initOnClickListener();
        initToolbar();
        initFont();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.msg_disconnect), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Subscribes to exactly the three BluetoothLeService actions that mGattUpdateReceiver
     * distinguishes.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Returns the heart row's max divided by its current value, times 15.028, in float arithmetic.
     * A current value of 0 gives Infinity or NaN instead of throwing; for example max 180 and
     * current 90 give 30.056.
     */
    public float vo2() {
        return bodyParameterItemList.get(0).valueParameter3 / bodyParameterItemList.get(0).valueParameter2 * 15.028f;
    }

    /**
     * Estimates calories from the heart row's current value, the breathing row's valueParameter3,
     * myWeight, myAge and elapsed time. It picks one of two coefficient sets by whether myGenre
     * contains "fem", and also leaves the elapsed time in timeTraining.
     */
    public double caloriesBurned() {
        double val = 0;

        // Elapsed time is read back from the on-screen timer text and multiplied by 60. For
        // example, if Constants.stringToHour returns 0.5 for the shown text, timeTraining is 30.
        timeTraining = (float) Constants.stringToHour(curTime.getText().toString()) * 60;
        /** if selectMode is sportMode then use timer in mode sportMode */
        if (selectMode.equals("sportMode")) {
            // Sport mode has its own timer text, which replaces the main one.
            timeTraining = (float) Constants.stringToHour(curTimeSport.getText().toString()) * 60;
        }

        // Whichever branch runs, the sum is divided by 4.184 and multiplied by timeTraining, so a
        // timeTraining of 0 gives 0 calories.
        if (myGenre.contains("fem")) {
            val = (0.45 * bodyParameterItemList.get(0).valueParameter2 + 0.38 * bodyParameterItemList.get(1).valueParameter3 + 0.103 * myWeight + 0.274 * myAge - 59.3954);
            val /= 4.184;
            val *= timeTraining;
        } else {
            // Worked example with current heart 120, breathing valueParameter3 40, weight 70, age
            // 30 and timeTraining 30: (76.08 + 16.16 + 27.58 + 8.13 - 95.7735) / 4.184 * 30 is
            // about 230.7, which is returned as 231.
            val = (.634 * bodyParameterItemList.get(0).valueParameter2 + .404 * bodyParameterItemList.get(1).valueParameter3 + .394 * myWeight + .271 * myAge - 95.7735) / 4.184 * timeTraining;
        }

        Log.d("Atalanta", "val " + val);
        Log.d("Atalanta", "Item 0 " + bodyParameterItemList.get(0).valueParameter2);
        Log.d("Atalanta", "Item 1 " + bodyParameterItemList.get(1).valueParameter3);
        Log.d("Atalanta", "timeTraining " + timeTraining);
        Log.d("Atalanta", "myWeight " + myWeight);
        Log.d("Atalanta", "myAge " + myAge);

        // Math.round of a double returns a long, which widens back to double here, so callers get
        // a whole number such as 231.0.
        return Math.round(val);
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Takes the service from the local binder and calls disconnect before initialize, dropping
        // any earlier link. If initialize fails the failure overlay replaces the pairing one, and
        // connect is still attempted with mDeviceAddress.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            mBluetoothLeService.disconnect();
            if (!mBluetoothLeService.initialize()) {
                findViewById(R.id.lyt_pairing_false).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_pairing).setVisibility(View.GONE);
            }
            // connect to the device
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called only when the connection to the service is lost unexpectedly, not on
            // unbindService.
            mBluetoothLeService = null;
        }
    };
    private BluetoothLeService mBluetoothLeService;

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                // mConnected must be true before mSenderBT runs, because the loop sends and
                // reposts only while it is set.
                mConnected = true;
                findViewById(R.id.lyt_pairing_true).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_pairing_false).setVisibility(View.GONE);
                findViewById(R.id.lyt_pairing).setVisibility(View.GONE);
                // A new Handler is made on each connect. Running the loop directly sends sendMsg
                // at once and then every mInterval ms.
                mHandlerSendMsg = new Handler();
                mSenderBT.run();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                findViewById(R.id.lyt_pairing_false).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_pairing).setVisibility(View.GONE);
                // Clearing the flag stops the send loop at its next run; the success overlay is
                // not hidden here.
                mConnected = false;
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // A payload exactly equal to "A" is turned into an "mCalib" broadcast with an
                // empty "enable" extra instead of being parsed. Anything else goes to receiveData,
                // which ignores strings that are not 15 characters long.
                if (intent.getStringExtra(BluetoothLeService.EXTRA_DATA).equals("A")) {
                    Intent intentCalib = new Intent("mCalib");
                    intentCalib.putExtra("enable", "");
                    sendBroadcast(intentCalib);
                } else
                    receiveData(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case reads only the extras its caller sets; REQUEST_CODE_PROFILE falls to default
        // and its result is ignored.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When the device scan returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Connect to the BLE device
                    String address = data.getExtras().getString(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS);
                    // The address picked here is used for this one connect; mDeviceAddress, which
                    // try_again reuses, still holds the address from the launching intent.
                    if (mBluetoothLeService.connect(address) == false) {
                        findViewById(R.id.lyt_pairing_false).setVisibility(View.VISIBLE);
                        findViewById(R.id.lyt_pairing).setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this, getString(R.string.bt_not_enabled_leaving), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case REQUEST_CODE_MODE:
                if (resultCode == Activity.RESULT_OK) {

                    ((TextView) findViewById(R.id.label_activity)).setText(getString(R.string.finish_label, data.getStringExtra("selectActivity"), data.getStringExtra("selectTime")));

                    // Maps the localized activity name back to a fixed key for DB_tool. A name
                    // matching none of the three leaves activity at its previous value, which
                    // starts as "".
                    if (data.getStringExtra("selectActivity").equals(getString(R.string.running))) {
                        activity = "running";
                    } else if (data.getStringExtra("selectActivity").equals(getString(R.string.swimming))) {
                        activity = "swimming";
                    } else if (data.getStringExtra("selectActivity").equals(getString(R.string.cycling))) {
                        activity = "cycling";
                    }

                    // Hides pause and sport overlays left over from an earlier workout before the
                    // new one is configured.
                    findViewById(R.id.lyt_pause).setVisibility(View.GONE);
                    findViewById(R.id.lyt_sport_mode).setVisibility(View.GONE);
                    findViewById(R.id.lyt_sport_mode_pause).setVisibility(View.GONE);

                    // leftTime holds milliseconds only long enough to render maxTime; for example
                    // selectTime "30" gives 1,800,000 ms, shown as 0:30:00. It is then reset to
                    // 1800 seconds, the unit startCountDownTimer expects.
                    leftTime = Integer.parseInt(data.getStringExtra("selectTime")) * 60 * 1000;
                    maxTime.setText(df.format(new Date(leftTime)));

                    leftTime = Integer.parseInt(data.getStringExtra("selectTime")) * 60;
                    timeWorkOut = Integer.parseInt(data.getStringExtra("selectTime"));

                    // The maximum is in seconds because the timer adds 1 to progress each second,
                    // so progress counts elapsed seconds.
                    mProgressBar.setMax(Integer.parseInt(data.getStringExtra("selectTime")) * 60);
                    mProgressBar.setProgress(0);

                    selectMode = data.getStringExtra("selectMode");

                    // Sport mode shows its own layout and a second bar with the same maximum, both
                    // advanced by the same countdown.
                    if (selectMode.equals("sportMode")) {
                        findViewById(R.id.lyt_sport_mode).setVisibility(View.VISIBLE);
                        // leftTime is in seconds here
                        maxTimeSport.setText(df.format(new Date(leftTime * 1000)));
                        mProgressBarSport.setMax(Integer.parseInt(data.getStringExtra("selectTime")) * 60);
                        mProgressBarSport.setProgress(0);
                    } else if (selectMode.equals("liveMode")) {

                    }

                    // A positive selectTime starts a timed workout, and -1 starts free training
                    // with four hours counted in milliseconds. Zero or any other negative value
                    // takes neither branch, so isFreeTraining and startTraining keep earlier
                    // values and startCountDownTimer still runs.
                    if (Integer.parseInt(data.getStringExtra("selectTime")) > 0) {
                        prefsEditor.putString("sendMsg", "F");
                        prefsEditor.commit();

                        isFreeTraining = false;
                        startTraining = new Date();
                        // Saves the activity key, the duration in minutes and id_user, or "-1"
                        // when no user id is stored.
                        new DB_tool(mContext).saveActivity(activity, Integer.parseInt(data.getStringExtra("selectTime")), mPrefs.getString("id_user", "-1"));
                    } else if (Integer.parseInt(data.getStringExtra("selectTime")) == -1) {
                        prefsEditor.putString("sendMsg", "F");
                        prefsEditor.commit();

                        isFreeTraining = true;
                        leftTimeFreeTraining = 4 * 60 * 60 * 1000;
                        startTraining = new Date();
                        new DB_tool(mContext).saveActivity(activity, -1, mPrefs.getString("id_user", "-1"));
                    }
                    startCountDownTimer();

                    // New lists start a fresh history. The chart keeps showing the old lists until
                    // the next updateEntry call.
                    heart_rate_values = new ArrayList<Entry>();
                    breathing_values = new ArrayList<Entry>();
                    bOxy_saturation_values = new ArrayList<Entry>();
                    body_temp_values = new ArrayList<Entry>();
                    calories_burned_values = new ArrayList<Entry>();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches view references from activity_main, so it must run after setContentView and before
     * any other method that uses these fields.
     */
    void initWidget() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mode = (TextView) findViewById(R.id.mode);
        notification = (TextView) findViewById(R.id.notification);
        calibration = (TextView) findViewById(R.id.calibration);
        history = (TextView) findViewById(R.id.history);
        setting = (TextView) findViewById(R.id.setting);
        profile = (TextView) findViewById(R.id.profile);
        pause_time = (TextView) findViewById(R.id.pause_time);
        min_val = (TextView) findViewById(R.id.min_val);
        min_txt = (TextView) findViewById(R.id.min_txt);
        avg_val = (TextView) findViewById(R.id.avg_val);
        avg_txt = (TextView) findViewById(R.id.avg_txt);
        curTime = (TextView) findViewById(R.id.curTime);
        max_val = (TextView) findViewById(R.id.max_val);
        max_txt = (TextView) findViewById(R.id.max_txt);
        maxTime = (TextView) findViewById(R.id.maxTime);
        curTimeSport = (TextView) findViewById(R.id.curTimeSport);
        maxTimeSport = (TextView) findViewById(R.id.maxTimeSport);
        current_msg = (TextView) findViewById(R.id.current_msg);
        body_temp_value = (TextView) findViewById(R.id.body_temp_value);
        calorie_burned_value = (TextView) findViewById(R.id.calorie_burned_value);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar_pause2 = (ProgressBar) findViewById(R.id.progressBar_pause2);
        mProgressBarSport = (ProgressBar) findViewById(R.id.mProgressBarSport);
        battery = (ImageView) findViewById(R.id.top_right);
        img_temp = (ImageView) findViewById(R.id.img_temp);
        img_calorie = (ImageView) findViewById(R.id.img_calorie);
        mCircleView = (CircleProgressView) findViewById(R.id.circleView);
        navList = (LinearLayout) findViewById(R.id.drawer);
        topView = (LinearLayout) findViewById(R.id.top_view);
        table = (LinearLayout) findViewById(R.id.table);
        body_temperature_lyt = (LinearLayout) findViewById(R.id.body_temperature_lyt);
        calorie_burned_lyt = (LinearLayout) findViewById(R.id.calorie_burned_lyt);
        mChart = (LineChart) findViewById(R.id.chart);
        listview = (ListView) findViewById(R.id.listview);
        // Empty histories let the isEmpty checks and updateEntry work before any workout has
        // started.
        heart_rate_values = new ArrayList<Entry>();
        breathing_values = new ArrayList<Entry>();
        bOxy_saturation_values = new ArrayList<Entry>();
        body_temp_values = new ArrayList<Entry>();
        calories_burned_values = new ArrayList<Entry>();

        // stateLayout is the offline banner that checkConnection shows and hides.
        stateLayout = findViewById(R.id.state_network);
    }

    /**
     * Hides the action bar's own title in favour of the custom title TextView, which the listeners
     * and receiveData rewrite; the menu icon opens the drawer.
     */
    void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(navList);
            }
        });

    }

    /**
     * Applies Roboto weights from assets/font: Light for body text, Medium for action buttons and
     * Bold for the pause timer and minute label. It runs after initWidget because several targets
     * are cached fields.
     */
    void initFont() {
        mode.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        current_msg.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        notification.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        calibration.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        history.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        setting.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        profile.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        mToolBarTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.sign_out)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf"));
        ((TextView) findViewById(R.id.label_activity)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.share1)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.share2)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.share3)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_1)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_2)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_3)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_4)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_5)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.get_started)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf"));
        ((TextView) findViewById(R.id.pairing_text_6)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_7)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pairing_text_8)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.try_again)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf"));
        ((Button) findViewById(R.id.end_workout)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf"));
        // The pause timer uses the bold weight; sport-mode ticks update its text.
        pause_time.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.minute_text)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Bold.ttf"));
        ((TextView) findViewById(R.id.resume_text)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.end_text)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.pause2_text)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.resume2_text)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.text_temp)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) findViewById(R.id.text_cal)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        body_temp_value.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        calorie_burned_value.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        curTime.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        maxTime.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        curTimeSport.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        maxTimeSport.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        ((Button) findViewById(R.id.end_training_day)).setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Medium.ttf"));
        // The circle draws its own text, so its typeface is set on the view rather than on a
        // TextView.
        mCircleView.setTextTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
    }

    /**
     * Wires drawer navigation, pairing overlays, workout controls, alert dismissals and parameter
     * selection. onCreate runs it once, after the views and adapter exist.
     */
    void initOnClickListener() {
        findViewById(R.id.close_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(navList);
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Its result arrives under REQUEST_CODE_PROFILE, which onActivityResult does not
                // handle.
                startActivityForResult(new Intent(MainActivity.this, ProfileActivity.class), REQUEST_CODE_PROFILE);
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
            }
        });
        mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ModeActivity's result, handled under REQUEST_CODE_MODE, is the only path shown
                // here that starts a workout.
                startActivityForResult(new Intent(MainActivity.this, ModeActivity.class), REQUEST_CODE_MODE);
            }
        });
        calibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(MainActivity.this, CalibrationActivity.class);
                startActivity(mIntent);
            }
        });
        // Dismisses the success overlay that the GATT connect broadcast opened.
        findViewById(R.id.get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_pairing_true).setVisibility(View.GONE);
            }
        });
        // Dismisses the failure overlay without retrying.
        findViewById(R.id.close_pairing_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_pairing_false).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the address from the launching intent.
                mBluetoothLeService.connect(mDeviceAddress);
            }
        });
        // Works only after a row is picked. It toggles between the circle and the min/average/max
        // panel for selectParameter, filling the panel from that row's valueParameter,
        // valueParameter2 and valueParameter3 with the row's unit suffix.
        findViewById(R.id.ic_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectParameter != -1) {
                    if (!isCircularView) {
                        mCircleView.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.ic_view)).setText(getString(R.string.graph));
                    } else {
                        mCircleView.setVisibility(View.GONE);
                        topView.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.ic_view)).setText(getString(R.string.data));

                        if (selectParameter == 0) {
                            min_val.setText(bodyParameterItemList.get(0).valueParameter + " bpm");
                            min_txt.setText(getString(R.string.min_hr));

                            avg_val.setText(bodyParameterItemList.get(0).valueParameter2 + " bpm");
                            avg_txt.setText(getString(R.string.avg_hr));

                            max_val.setText(bodyParameterItemList.get(0).valueParameter3 + " bpm");
                            max_txt.setText(getString(R.string.max_hr));

                            current_msg.setTextColor(getResources().getColor(R.color.grdt12));
                            current_msg.setText(String.format(getString(R.string.current_heart), bodyParameterItemList.get(0).valueParameter2 + ""));

                            mToolBarTextView.setText(getString(R.string.your_heart_rate));

                            mCircleView.setUnit("BPM");
                            mCircleView.setTextMode(TextMode.VALUE);
                            mCircleView.setBarColor(getResources().getColor(R.color.grdt11), getResources().getColor(R.color.grdt12), getResources().getColor(R.color.grdt13));
                        } else if (selectParameter == 1) {

                            min_val.setText(bodyParameterItemList.get(1).valueParameter + "% INEX");
                            min_txt.setText(getString(R.string.min_br));

                            avg_val.setText(bodyParameterItemList.get(1).valueParameter2 + "% INEX");
                            avg_txt.setText(getString(R.string.avg_br));

                            max_val.setText(bodyParameterItemList.get(1).valueParameter3 + "% INEX");
                            max_txt.setText(getString(R.string.max_br));

                            current_msg.setTextColor(getResources().getColor(R.color.grdt23));
                            current_msg.setText(String.format(getString(R.string.cur_breathing), bodyParameterItemList.get(1).valueParameter2 + "") + "%");

                            mToolBarTextView.setText(getString(R.string.your_breathing));

                            mCircleView.setUnit("% INEX");
                            mCircleView.setTextMode(TextMode.PERCENT);
                            mCircleView.setBarColor(getResources().getColor(R.color.grdt21), getResources().getColor(R.color.grdt22), getResources().getColor(R.color.grdt23));
                        } else if (selectParameter == 2) {
                            min_val.setText(bodyParameterItemList.get(2).valueParameter + "%");
                            min_txt.setText(getString(R.string.min_oo));

                            avg_val.setText(bodyParameterItemList.get(2).valueParameter2 + "%");
                            avg_txt.setText(getString(R.string.avg_oo));

                            max_val.setText(bodyParameterItemList.get(2).valueParameter3 + "%");
                            max_txt.setText(getString(R.string.max_oo));

                            current_msg.setTextColor(getResources().getColor(R.color.grdt33));
                            current_msg.setText(String.format(getString(R.string.cur_os), bodyParameterItemList.get(2).valueParameter2 + "%"));

                            mToolBarTextView.setText(getString(R.string.your_oxygen_saturation));

                            mCircleView.setUnit("%");
                            mCircleView.setTextMode(TextMode.PERCENT);
                            mCircleView.setBarColor(getResources().getColor(R.color.grdt31), getResources().getColor(R.color.grdt32), getResources().getColor(R.color.grdt33));
                        } else if (selectParameter == 3) {
                            min_val.setText(bodyParameterItemList.get(3).valueParameter + "\u00B0F");
                            min_txt.setText(getString(R.string.min_body_temp));

                            avg_val.setText(bodyParameterItemList.get(3).valueParameter2 + "\u00B0F");
                            avg_txt.setText(getString(R.string.avg_body_temp));

                            max_val.setText(bodyParameterItemList.get(3).valueParameter3 + "\u00B0F");
                            max_txt.setText(getString(R.string.max_body_temp));

                            current_msg.setTextColor(getResources().getColor(R.color.grdt53));

                            // Stored temperatures are Celsius and are converted only for display
                            // when unit_system is "system_america", which is also the default when
                            // the key is unset.
                            String unit = "\u00B0C";
                            float tempValue = bodyParameterItemList.get(3).valueParameter2;

                            if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                                unit = "\u00B0F";
                                tempValue = Constants.cel2far(tempValue);
                            }

                            current_msg.setText(String.format(getString(R.string.cur_body_temp), Math.round(tempValue) + "", unit));
                            body_temp_value.setText(Math.round(tempValue) + unit);
                            mCircleView.setValue(tempValue);
                            mCircleView.setUnit(unit);

                            mCircleView.setTextMode(TextMode.VALUE);
                            mCircleView.setBarColor(getResources().getColor(R.color.grdt51), getResources().getColor(R.color.grdt52), getResources().getColor(R.color.grdt53));
                        } else if (selectParameter == 4) {
                            min_val.setText(bodyParameterItemList.get(4).valueParameter + "");
                            min_txt.setText(getString(R.string.min_cb));

                            avg_val.setText(bodyParameterItemList.get(4).valueParameter2 + "");
                            avg_txt.setText(getString(R.string.avg_cb));

                            max_val.setText(bodyParameterItemList.get(4).valueParameter3 + "");
                            max_txt.setText(getString(R.string.max_cb));

                            current_msg.setTextColor(getResources().getColor(R.color.grdt43));
                            current_msg.setText(String.format(getString(R.string.cur_cal_bur), bodyParameterItemList.get(4).valueParameter2 + ""));
                            mToolBarTextView.setText(getString(R.string.calories_burned));

                            mCircleView.setUnit("Calories");
                            mCircleView.setTextMode(TextMode.VALUE);
                            mCircleView.setBarColor(getResources().getColor(R.color.grdt41), getResources().getColor(R.color.grdt42), getResources().getColor(R.color.grdt43));
                        }
                    }
                    // Flipped after the branch, so the flag describes the view now on screen.
                    isCircularView = !isCircularView;
                } else {
                    // With nothing selected the button only shows a toast and the flag stays as it
                    // was.
                    Toast.makeText(mContext, getString(R.string.please_select_line), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Posts a logout with the stored email, password and Build.SERIAL and shows the lyt
        // overlay until the callback runs. The callback clears every preference, sends "D" ten
        // times, unbinds if connected and returns to IntroActivity.
        findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("action", "logout"));
                params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
                params.add(new BasicNameValuePair("password", mPrefs.getString("password", "")));
                params.add(new BasicNameValuePair("serial", Build.SERIAL));
                findViewById(R.id.lyt).setVisibility(View.VISIBLE);
                new SendPost(params, new CallBack() {

                    @Override
                    public void run(Object result) {
                        findViewById(R.id.lyt).setVisibility(View.GONE);
                        // Clearing all preferences also empties sendMsg, so a loop still running
                        // sends nothing.
                        prefsEditor.clear();
                        prefsEditor.commit();
                        try {
                            // Ten sends 100 ms apart block the callback's thread for about a
                            // second. Any exception, including one from a null service when no
                            // device was bound, is only logged and the sign-out continues.
                            for (int i = 0; i < 10; i++) {
                                mBluetoothLeService.sendMessage("D");
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            Log.e("Atalanta", "err sendMessage -- " + e.getMessage());
                        }

                        // Releases the service only when connected; a bound but disconnected
                        // service is left for onDestroy's else branch.
                        if (mConnected) {
                            unbindService(mServiceConnection);
                            mBluetoothLeService = null;
                            unregisterReceiver(mGattUpdateReceiver);
                            mConnected = false;
                        }

                        startActivity(new Intent(MainActivity.this, IntroActivity.class));
                        finish();
                    }
                }).execute();
            }
        });
        // Pausing writes "P" to sendMsg, copies the timer texts and progress into the pause
        // overlay, and cancels the running timer. leftTime or leftTimeFreeTraining keeps the time
        // left, so startCountDownTimer resumes from there.
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftTime != 0) {

                    prefsEditor.putString("sendMsg", "P");
                    prefsEditor.commit();

                    findViewById(R.id.lyt_pause).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.curTime_pause)).setText(((TextView) findViewById(R.id.curTime)).getText().toString());
                    ((TextView) findViewById(R.id.maxTime_pause)).setText(((TextView) findViewById(R.id.maxTime)).getText().toString());
                    ((ProgressBar) findViewById(R.id.progressBar_pause)).setProgress(mProgressBar.getProgress());
                    mProgressBar_pause2.setProgress(mProgressBar.getProgress());

                    try {
                        mCountDownTimer.cancel();
                    } catch (Exception e) {
                        // timer may not be started yet
                    }
                }

                // Free training also shows the overlay but copies only the elapsed text, since it
                // has no maximum or progress bar.
                if (isFreeTraining) {
                    prefsEditor.putString("sendMsg", "P");
                    prefsEditor.commit();

                    findViewById(R.id.lyt_pause).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.curTime_pause)).setText(((TextView) findViewById(R.id.curTime)).getText().toString());
                    try {
                        mCountDownTimerFreeTraining.cancel();
                    } catch (Exception e) {
                        // timer may not be started yet
                    }
                }
            }
        });
        // Same pause steps for the sport layout, which shows its own pause overlay and copies no
        // timer text.
        findViewById(R.id.pause_sport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftTime != 0) {

                    prefsEditor.putString("sendMsg", "P");
                    prefsEditor.commit();

                    findViewById(R.id.lyt_sport_mode_pause).setVisibility(View.VISIBLE);

                    try {
                        mCountDownTimer.cancel();
                    } catch (Exception e) {
                        // timer may not be started yet
                    }
                }

                if (isFreeTraining) {
                    prefsEditor.putString("sendMsg", "P");
                    prefsEditor.commit();

                    findViewById(R.id.lyt_sport_mode_pause).setVisibility(View.VISIBLE);
                    try {
                        mCountDownTimerFreeTraining.cancel();
                    } catch (Exception e) {
                        // timer may not be started yet
                    }
                }
            }
        });
        // Resumes from the sport pause overlay. For about 2.1 s a second timer sends "R" every 300
        // ms while connected; meanwhile the regular loop keeps sending the paused sendMsg, which
        // becomes "F" only when that timer finishes.
        findViewById(R.id.resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new CountDownTimer(2100, 300) {
                    // CountDownTimer calls onTick once at start and then every 300 ms until under
                    // one interval remains, so "R" goes out about seven times.
                    public void onTick(long millisUntilFinished) {
                        isSendMsg = false;
                        if (mConnected)
                            mBluetoothLeService.sendMessage("R");
                    }

                    public void onFinish() {
                        prefsEditor.putString("sendMsg", "F");
                        prefsEditor.commit();
                        isSendMsg = true;
                    }
                }.start();

                findViewById(R.id.lyt_sport_mode_pause).setVisibility(View.GONE);
                // The workout timer restarts at once from the saved time left, without waiting for
                // the "R" sequence to finish.
                startCountDownTimer();
            }
        });
        // Same resume sequence as the sport resume, for the normal pause overlay.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new CountDownTimer(2100, 300) {
                    public void onTick(long millisUntilFinished) {
                        isSendMsg = false;
                        if (mConnected)
                            mBluetoothLeService.sendMessage("R");
                    }

                    public void onFinish() {
                        prefsEditor.putString("sendMsg", "F");
                        prefsEditor.commit();
                        isSendMsg = true;
                    }
                }.start();

                findViewById(R.id.lyt_pause).setVisibility(View.GONE);
                startCountDownTimer();
            }
        });
        // Ends from the sport pause overlay: sendMsg becomes "P", the sport layouts close, and
        // both times left become zero. The pause handlers then see no timed workout, and the
        // duration stored is the rounded timeTraining from the last frame.
        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putString("sendMsg", "P");
                prefsEditor.commit();
                findViewById(R.id.lyt_sport_mode_pause).setVisibility(View.GONE);
                findViewById(R.id.lyt_sport_mode).setVisibility(View.GONE);
                leftTime = 0;
                leftTimeFreeTraining = 0;
                mToolBarTextView.setText("");
                new DB_tool(mContext).updateDuration(Math.round(timeTraining));
            }
        });
        // Ends from the normal pause overlay with the same steps, leaving the toolbar title
        // unchanged.
        findViewById(R.id.end_workout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putString("sendMsg", "P");
                prefsEditor.commit();
                findViewById(R.id.lyt_pause).setVisibility(View.GONE);
                leftTime = 0;
                leftTimeFreeTraining = 0;
                new DB_tool(mContext).updateDuration(Math.round(timeTraining));
            }
        });
        // Closes the overlay that a finished countdown opens.
        findViewById(R.id.end_training_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_finish).setVisibility(View.GONE);
            }
        });

        // Each OK button only hides its alert overlay. The matching latch stays set, so the same
        // alert does not reopen until the reading first returns below its threshold.
        findViewById(R.id.ok_breathing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_breathing).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ok_battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_battery).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ok_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_temp).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ok_heart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.lyt_heart).setVisibility(View.GONE);
            }
        });
        // Picking a list row also clears the highlight on the temperature and calorie tiles, which
        // sit outside the list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {

                selectListviewItem(position);
                img_temp.setImageResource(R.drawable.ic_temp);
                img_calorie.setImageResource(R.drawable.ic_calories);
                body_temperature_lyt.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                calorie_burned_lyt.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            }
        });

        // The temperature tile selects row 3 through selectListviewItem, then highlights itself
        // and sets the circle, message and tile text to the value in the display unit. The chart
        // is redrawn only when history exists.
        body_temperature_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectListviewItem(3);
                img_temp.setImageResource(R.drawable.ic_temp_select);
                img_calorie.setImageResource(R.drawable.ic_calories);
                body_temperature_lyt.setBackgroundColor(getResources().getColor(R.color.bg_view_select));
                calorie_burned_lyt.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                mCircleView.setUnitScale((float) 0.3);
                current_msg.setTextColor(getResources().getColor(R.color.grdt53));

                String unit = "\u00B0C";
                float tempValue = bodyParameterItemList.get(3).valueParameter2;

                if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                    unit = "\u00B0F";
                    tempValue = Constants.cel2far(tempValue);
                }

                mCircleView.setValue(tempValue);
                mCircleView.setUnit(unit);
                current_msg.setText(String.format(getString(R.string.cur_body_temp), Math.round(tempValue) + "", unit));
                body_temp_value.setText(Math.round(tempValue) + unit);

                mToolBarTextView.setText(getString(R.string.your_temperature));

                mCircleView.setTextMode(TextMode.VALUE);
                mCircleView.setBarColor(getResources().getColor(R.color.grdt51), getResources().getColor(R.color.grdt52), getResources().getColor(R.color.grdt53));

                mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_cb));
                mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_cb));
                mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_cb));

                if (!body_temp_values.isEmpty())
                    updateEntry(body_temp_values);
            }
        });
        // The calorie tile selects row 4 the same way and shows the row's current value as
        // Calories.
        findViewById(R.id.calorie_burned_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectListviewItem(4);
                img_temp.setImageResource(R.drawable.ic_temp);
                img_calorie.setImageResource(R.drawable.ic_calories_select);
                body_temperature_lyt.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                calorie_burned_lyt.setBackgroundColor(getResources().getColor(R.color.bg_view_select));

                mCircleView.setUnitScale((float) 0.3);
                mCircleView.setValue(bodyParameterItemList.get(4).valueParameter2);

                current_msg.setTextColor(getResources().getColor(R.color.grdt43));
                current_msg.setText(String.format(getString(R.string.cur_cal_bur), bodyParameterItemList.get(4).valueParameter2 + ""));
                mToolBarTextView.setText(getString(R.string.calories_burned));

                mCircleView.setUnit("Calories");
                mCircleView.setTextMode(TextMode.VALUE);
                mCircleView.setBarColor(getResources().getColor(R.color.grdt41), getResources().getColor(R.color.grdt42), getResources().getColor(R.color.grdt43));

                mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_tc));
                mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_tc));
                mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_tc));

                if (!calories_burned_values.isEmpty())
                    updateEntry(calories_burned_values);
            }
        });
    }

    /**
     * Marks only the given row selected and stores it in selectParameter. initChart runs before
     * the branch so the Y range fits the new parameter before updateEntry adds its history.
     */
    void selectListviewItem(int position) {
        for (int i = 0; i < bodyParameterItemList.size(); i++) {
            bodyParameterItemList.get(i).isSelect = false;

            if (i == position) {
                bodyParameterItemList.get(i).isSelect = true;
            }
        }
        // The adapter redraws the list from the isSelect flags just set.
        mAdapter.notifyDataSetChanged();
        selectParameter = position;

        initChart();

        if (position == 0) {
            current_msg.setTextColor(getResources().getColor(R.color.grdt12));
            current_msg.setText(String.format(getString(R.string.current_heart), bodyParameterItemList.get(0).valueParameter2 + ""));
            mToolBarTextView.setText(getString(R.string.your_heart_rate));

            mCircleView.setUnit("BPM");
            mCircleView.setTextMode(TextMode.VALUE);
            mCircleView.setBarColor(getResources().getColor(R.color.grdt11), getResources().getColor(R.color.grdt12), getResources().getColor(R.color.grdt13));

            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_hr));
            mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_hr));
            mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_hr));

            // With no history the chart keeps the empty data that initChart set.
            if (!heart_rate_values.isEmpty())
                updateEntry(heart_rate_values);
        } else if (position == 1) {
            current_msg.setTextColor(getResources().getColor(R.color.grdt23));
            current_msg.setText(String.format(getString(R.string.cur_breathing), bodyParameterItemList.get(1).valueParameter2 + ""));
            mToolBarTextView.setText(getString(R.string.your_breathing));

            mCircleView.setUnit("% INEX");
            mCircleView.setTextMode(TextMode.PERCENT);
            mCircleView.setBarColor(getResources().getColor(R.color.grdt21), getResources().getColor(R.color.grdt22), getResources().getColor(R.color.grdt23));

            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_br));
            mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_br));
            mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_br));

            if (!breathing_values.isEmpty())
                updateEntry(breathing_values);

        } else if (position == 2) {
            current_msg.setTextColor(getResources().getColor(R.color.grdt33));
            current_msg.setText(String.format(getString(R.string.cur_os), bodyParameterItemList.get(2).valueParameter2 + "%"));
            mToolBarTextView.setText(getString(R.string.your_oxygen_saturation));

            mCircleView.setUnit("%");
            mCircleView.setTextMode(TextMode.PERCENT);
            mCircleView.setBarColor(getResources().getColor(R.color.grdt31), getResources().getColor(R.color.grdt32), getResources().getColor(R.color.grdt33));

            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_os));
            mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_os));
            mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_os));

            if (!bOxy_saturation_values.isEmpty())
                updateEntry(bOxy_saturation_values);
        } else if (position == 3) {

            current_msg.setTextColor(getResources().getColor(R.color.grdt53));
            String unit = "\u00B0C";
            float tempValue = bodyParameterItemList.get(3).valueParameter2;

            if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                unit = "\u00B0F";
                tempValue = Constants.cel2far(tempValue);
            }

            current_msg.setText(String.format(getString(R.string.cur_body_temp), Math.round(tempValue) + "", unit));
            body_temp_value.setText(Math.round(tempValue) + unit);
            mCircleView.setValue(tempValue);
            mCircleView.setUnit(unit);
            mToolBarTextView.setText(getString(R.string.your_temperature));

            mCircleView.setTextMode(TextMode.VALUE);
            mCircleView.setBarColor(getResources().getColor(R.color.grdt51), getResources().getColor(R.color.grdt52), getResources().getColor(R.color.grdt53));

            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_tc));
            mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_tc));
            mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_tc));
            if (!body_temp_values.isEmpty())
                updateEntry(body_temp_values);

        } else if (position == 4) {
            current_msg.setTextColor(getResources().getColor(R.color.grdt43));
            current_msg.setText(String.format(getString(R.string.cur_cal_bur), bodyParameterItemList.get(4).valueParameter2 + ""));
            mToolBarTextView.setText(getString(R.string.calories_burned));

            mCircleView.setUnit("Calories");
            mCircleView.setTextMode(TextMode.VALUE);
            mCircleView.setBarColor(getResources().getColor(R.color.grdt41), getResources().getColor(R.color.grdt42), getResources().getColor(R.color.grdt43));

            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_cb));
            mProgressBarSport.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_cb));
            mProgressBar_pause2.setProgressDrawable(getResources().getDrawable(R.drawable.gradient_progress_cb));
            if (!calories_burned_values.isEmpty())
                updateEntry(calories_burned_values);
        }
        // Runs for every position after the branch, so the circle ends on the row's stored
        // valueParameter2 with a 0.3 unit scale.
        mCircleView.setUnitScale((float) 0.3);
        mCircleView.setValue(bodyParameterItemList.get(position).valueParameter2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
        // Each timer exists only once a workout of its kind has started.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (mCountDownTimerFreeTraining != null)
            mCountDownTimerFreeTraining.cancel();

        if (mConnected) {
            try {
                // Ten sends with 100 ms sleeps hold onDestroy on the main thread for about a
                // second.
                for (int i = 0; i < 10; i++) {
                    mBluetoothLeService.sendMessage("D");
                    Thread.sleep(100);
                }

                prefsEditor.putString("sendMsg", "");
                prefsEditor.commit();
                unbindService(mServiceConnection);
                mBluetoothLeService = null;
                unregisterReceiver(mGattUpdateReceiver);

                mConnected = false;
            } catch (Exception e) {

            }
        } else if (mBluetoothLeService != null) {
            // Bound but not connected, e.g. after a disconnect: still bound and registered.
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
            unregisterReceiver(mGattUpdateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawer.closeDrawer(navList);
        isRun = true;
        checkConnection.run();

        String unit = "\u00B0C";
        float tempValue = bodyParameterItemList.get(3).valueParameter2;

        if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
            unit = "\u00B0F";
            tempValue = Constants.cel2far(tempValue);
        }

        body_temp_value.setText(Math.round(tempValue) + unit);
        if (selectParameter == 3) {
            current_msg.setText(String.format(getString(R.string.cur_body_temp), Math.round(tempValue) + "", unit));
            mCircleView.setValue(tempValue);
            mCircleView.setUnit(unit);
            mCircleView.setTextMode(TextMode.VALUE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop stops at its next scheduled run, about a second later at most.
        isRun = false;
    }

    /**
     * Parses one device frame and updates every row, history, alert and the stored record. Strings
     * not exactly 15 characters long are ignored; a 15-character string without the '*' and '#'
     * delimiters only resets the circle's unit scale.
     */
    void receiveData(String readMessage) {
        if (readMessage.length() == 15) {
            // frame format: '*' + 13 payload characters + '#'
            if (readMessage.charAt(0) == '*' && readMessage.charAt(14) == '#') {
                // str keeps the trailing '#', so its indices are: 0 to 2 heart rate, 3 to 4
                // oxygen, 5 to 6 temperature, 7 to 8 battery, 9 to 10 and 11 to 12 the two
                // breathing values. For example "*0729837624550#" gives 72, 98, 37, 62, 45 and 50.
                String str = readMessage.substring(1, 15);

                // msgDB collects one record per frame: the heart value, then "v" and the value of
                // each later row in list order.
                msgDB = "";
                Float value = 0f;

                // Dispatches on each row's typeParameter but writes fixed indices 0 to 4. Calories
                // (type 5) reads the heart and breathing values written earlier in this pass, so
                // the list order matters. A non-numeric field throws NumberFormatException out of
                // this method after earlier rows were updated.
                for (int i = 0; i < bodyParameterItemList.size(); i++) {
                    if (bodyParameterItemList.get(i).typeParameter == 1) {
                        value = Float.parseFloat(str.substring(0, 3));
                        LIMIT = 1000;
                        activeHeartAlert = false;

                        msgDB += value;
                        // The current value is rounded to a whole number; min and max keep the
                        // unrounded reading.
                        bodyParameterItemList.get(0).valueParameter2 = Math.round(value);

                        // A stored min of 0 counts as unset, so the first reading becomes both min
                        // and, through the else branch, max. For example 72 sets min and max to
                        // 72, a later 65 lowers only min, and 80 raises only max.
                        if (bodyParameterItemList.get(0).valueParameter == 0) {
                            bodyParameterItemList.get(0).valueParameter = value;
                        }
                        if (bodyParameterItemList.get(0).valueParameter > value) {
                            bodyParameterItemList.get(0).valueParameter = value;
                        } else {
                            if (bodyParameterItemList.get(0).valueParameter3 < value)
                                bodyParameterItemList.get(0).valueParameter3 = value;
                        }

                        /** Add entry */
                        heart_rate_values.add(new Entry(mProgressBar.getProgress(), value));

                        // Five-year age bands set the limit from 200 bpm at 25 to 29 down to 150
                        // bpm at 70 and over. Under 25, including the age 0 left when the birthday
                        // fails to parse, keeps LIMIT 1000 and the alert off.
                        if ((myAge >= 25) && (myAge <= 29)) {
                            LIMIT = 200;
                            activeHeartAlert = true;
                        } else if ((myAge >= 30) && (myAge <= 34)) {
                            LIMIT = 190;
                            activeHeartAlert = true;
                        } else if ((myAge >= 35) && (myAge <= 39)) {
                            LIMIT = 185;
                            activeHeartAlert = true;
                        } else if ((myAge >= 40) && (myAge <= 44)) {
                            LIMIT = 180;
                            activeHeartAlert = true;
                        } else if ((myAge >= 45) && (myAge <= 49)) {
                            LIMIT = 175;
                            activeHeartAlert = true;
                        } else if ((myAge >= 50) && (myAge <= 54)) {
                            LIMIT = 170;
                            activeHeartAlert = true;
                        } else if ((myAge >= 55) && (myAge <= 59)) {
                            LIMIT = 165;
                            activeHeartAlert = true;
                        } else if ((myAge >= 60) && (myAge <= 64)) {
                            LIMIT = 160;
                            activeHeartAlert = true;
                        } else if ((myAge >= 65) && (myAge <= 69)) {
                            LIMIT = 155;
                            activeHeartAlert = true;
                        } else if (myAge >= 70) {
                            LIMIT = 150;
                            activeHeartAlert = true;
                        }

                        // Needs the isShowHeartAlert preference, which defaults to true. With
                        // LIMIT 190, readings of 191 then 195 open the overlay once, 185 clears
                        // the latch, and 192 opens it again.
                        if (activeHeartAlert && mPrefs.getBoolean("isShowHeartAlert", true)) {
                            /** Alert show high heart rate */
                            if ((value >= LIMIT) && !isShowHeartAlert) {
                                isShowHeartAlert = true;
                                findViewById(R.id.lyt_heart).setVisibility(View.VISIBLE);
                            } else if (value < LIMIT) {
                                isShowHeartAlert = false;
                            }
                        }
                    } else if (bodyParameterItemList.get(i).typeParameter == 2) {

                        // Both breathing fields are overwritten every frame rather than tracked as
                        // min and max. The current value is their mean; for example 45 and 50 give
                        // 47.5, shown as 48 and recorded as v47.5.
                        bodyParameterItemList.get(1).valueParameter = Float.parseFloat(str.substring(9, 11));
                        bodyParameterItemList.get(1).valueParameter3 = Float.parseFloat(str.substring(11, 13));

                        Float f1 = bodyParameterItemList.get(1).valueParameter;
                        Float f2 = bodyParameterItemList.get(1).valueParameter3;
                        value = (f1 + f2) / 2;

                        bodyParameterItemList.get(1).valueParameter2 = Math.round(value);

                        msgDB += "v" + value;

                        breathing_values.add(new Entry(mProgressBar.getProgress(), value));
                    } else if (bodyParameterItemList.get(i).typeParameter == 3) {

                        // Two-digit oxygen reading, with the same zero-means-unset min and max
                        // tracking as heart rate.
                        value = Float.parseFloat(str.substring(3, 5));
                        msgDB += "v" + value;
                        bodyParameterItemList.get(2).valueParameter2 = Math.round(value);

                        if (bodyParameterItemList.get(2).valueParameter == 0) {
                            bodyParameterItemList.get(2).valueParameter = value;
                        }
                        if (bodyParameterItemList.get(2).valueParameter > value) {
                            bodyParameterItemList.get(2).valueParameter = value;
                        } else {
                            if (bodyParameterItemList.get(2).valueParameter3 < value)
                                bodyParameterItemList.get(2).valueParameter3 = value;
                        }

                        bOxy_saturation_values.add(new Entry(mProgressBar.getProgress(), value));
                    } else if (bodyParameterItemList.get(i).typeParameter == 4) {
                        // Two-digit whole Celsius reading. The row and the chart history keep
                        // Celsius; only body_temp_value and the alert comparison use the display
                        // unit.
                        value = Float.parseFloat(str.substring(5, 7));

                        msgDB += "v" + value;
                        String unit = "\u00B0C";
                        Float tempValue = value;

                        if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                            tempValue = Constants.cel2far(tempValue);
                            unit = "\u00B0F";
                        }

                        body_temp_value.setText(Math.round(tempValue) + unit);
                        bodyParameterItemList.get(3).valueParameter2 = Math.round(value);
                        body_temp_values.add(new Entry(mProgressBar.getProgress(), value));

                        // Needs the isShowTempAlert preference, which defaults to true. The limit
                        // is recomputed every frame so it follows a unit change.
                        if (mPrefs.getBoolean("isShowTempAlert", true)) {
                            /** Alert show high body temperature */
                            if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                                TempLimit = Constants.cel2far((float) 38);
                            } else {
                                TempLimit = 38;
                            }

                            // tempValue and TempLimit are in the same unit. In Celsius mode a
                            // reading of 38 opens the overlay once, and it re-arms only after a
                            // reading below 38.
                            if ((tempValue >= TempLimit) && !isShowTempAlert) {
                                isShowTempAlert = true;
                                findViewById(R.id.lyt_temp).setVisibility(View.VISIBLE);
                            } else if (tempValue < TempLimit) {
                                isShowTempAlert = false;
                            }
                        }
                    } else if (bodyParameterItemList.get(i).typeParameter == 5) {
                        // Calories are computed, not read from the frame, from the heart and
                        // breathing values just parsed and the elapsed time; the call also
                        // refreshes timeTraining.
                        value = (float) caloriesBurned();
                        msgDB += "v" + value;
                        calorie_burned_value.setText(Math.round(value) + "");
                        bodyParameterItemList.get(4).valueParameter2 = Math.round(value);

                        calories_burned_values.add(new Entry(mProgressBar.getProgress(), value));
                    }
                }

                // One record per frame, for example "72.0v47.5v98.0v37.0v231.0" for the sample
                // frame with 231 calories, saved under id_user or an empty id.
                new DB_tool(mContext).saveParameter(msgDB, mPrefs.getString("id_user", ""));

                /** Get battery level */
                value = Float.parseFloat(str.substring(7, 9));
                // Battery text and alert update only when the isShowBatteryAlert preference is on.
                // The stored batteryLevel and the toolbar icon update every frame; the alert opens
                // once at 15 or below and re-arms above 15.
                if (mPrefs.getBoolean("isShowBatteryAlert", true)) {
                    ((TextView) findViewById(R.id.battery_left)).setText(Math.round(value) + "%");
                    if ((value <= 15) && !isShowBatteryAlert) {
                        isShowBatteryAlert = true;
                        findViewById(R.id.lyt_battery).setVisibility(View.VISIBLE);
                    } else if (value > 15) {
                        isShowBatteryAlert = false;
                    }
                }
                prefsEditor.putInt("batteryLevel", Math.round(value));
                prefsEditor.commit();
                battery.setImageDrawable(getResources().getDrawable(Constants.getBatteryState(Math.round(value))));

                // -1, nothing chosen, is drawn as heart rate, so the circle and chart follow heart
                // data until a row is picked.
                if (selectParameter == 0 || selectParameter == -1) {
                    mCircleView.setValue(bodyParameterItemList.get(0).valueParameter2);
                    mCircleView.setUnit("BPM");
                    mCircleView.setTextMode(TextMode.VALUE);
                    mCircleView.setBarColor(getResources().getColor(R.color.grdt11), getResources().getColor(R.color.grdt12), getResources().getColor(R.color.grdt13));

                    updateEntry(heart_rate_values);
                    current_msg.setTextColor(getResources().getColor(R.color.grdt12));
                    current_msg.setText(String.format(getString(R.string.current_heart), bodyParameterItemList.get(0).valueParameter2 + ""));
                } else if (selectParameter == 1) {
                    mCircleView.setValue(bodyParameterItemList.get(1).valueParameter2);
                    mCircleView.setUnit("% INEX");
                    mCircleView.setTextMode(TextMode.PERCENT);
                    mCircleView.setBarColor(getResources().getColor(R.color.grdt21), getResources().getColor(R.color.grdt22), getResources().getColor(R.color.grdt23));

                    updateEntry(breathing_values);
                    current_msg.setTextColor(getResources().getColor(R.color.grdt22));
                    current_msg.setText(String.format(getString(R.string.cur_breathing), bodyParameterItemList.get(1).valueParameter2 + ""));
                } else if (selectParameter == 2) {
                    mCircleView.setValue(bodyParameterItemList.get(2).valueParameter2);
                    mCircleView.setUnit("%");
                    mCircleView.setTextMode(TextMode.PERCENT);
                    mCircleView.setBarColor(getResources().getColor(R.color.grdt31), getResources().getColor(R.color.grdt32), getResources().getColor(R.color.grdt33));

                    updateEntry(bOxy_saturation_values);
                    current_msg.setTextColor(getResources().getColor(R.color.grdt32));
                    current_msg.setText(String.format(getString(R.string.cur_os), bodyParameterItemList.get(2).valueParameter2 + "%"));
                } else if (selectParameter == 3) {
                    // The stored Celsius value is set first and replaced below by the value in the
                    // display unit.
                    mCircleView.setValue(bodyParameterItemList.get(3).valueParameter2);
                    mCircleView.setBarColor(getResources().getColor(R.color.grdt51), getResources().getColor(R.color.grdt52), getResources().getColor(R.color.grdt53));
                    updateEntry(body_temp_values);
                    current_msg.setTextColor(getResources().getColor(R.color.grdt53));

                    String unit = "\u00B0C";
                    float tempValue = bodyParameterItemList.get(3).valueParameter2;

                    if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                        unit = "\u00B0F";
                        tempValue = Constants.cel2far(tempValue);
                    }

                    current_msg.setText(String.format(getString(R.string.cur_body_temp), Math.round(tempValue) + "", unit));
                    body_temp_value.setText(Math.round(tempValue) + unit);
                    mCircleView.setValue(tempValue);
                    mCircleView.setUnit(unit);
                    mCircleView.setTextMode(TextMode.VALUE);
                } else if (selectParameter == 4) {
                    mCircleView.setValue(bodyParameterItemList.get(4).valueParameter2);
                    mCircleView.setUnit("Calories");
                    updateEntry(calories_burned_values);
                    mCircleView.setTextMode(TextMode.VALUE);

                    current_msg.setTextColor(getResources().getColor(R.color.grdt42));
                    current_msg.setText(String.format(getString(R.string.cur_cal_bur), bodyParameterItemList.get(4).valueParameter2 + "%"));
                    mCircleView.setBarColor(getResources().getColor(R.color.grdt41), getResources().getColor(R.color.grdt42), getResources().getColor(R.color.grdt43));
                }
                // runOnUiThread runs the action at once when already on the main thread, and
                // otherwise posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Inside the length check but outside the delimiter check, so any 15-character payload
            // resets the unit scale.
            mCircleView.setUnitScale((float) 0.3);
        }
    }

    /**
     * Moment the last workout was started from ModeActivity's result.
     */
    Date startTraining;
    /**
     * Chooses the free-training timer in startCountDownTimer and the free-training branches of the
     * pause handlers.
     */
    boolean isFreeTraining = false;

    /**
     * Restarts the timer for the current mode from the time left, cancelling the previous timer of
     * the same kind first so two of them never advance the same bars.
     */
    private void startCountDownTimer() {
        /** with timer */
        if (!isFreeTraining) {
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            // leftTime is converted from seconds to milliseconds. Each one-second tick adds 1 to
            // the progress bars, so progress equals elapsed seconds and is also the x value
            // receiveData uses for chart entries.
            mCountDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
                // For example, 1,500 ms left gives leftTime 2, so a pause at that moment resumes
                // with 2 seconds.
                public void onTick(long millisUntilFinished) {
                    // leftTime is kept in seconds, rounded up so it stays non-zero while running
                    leftTime = (millisUntilFinished + 999) / 1000;
                    mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                    // Elapsed time is progress times 1000 ms, formatted in UTC; progress 75 shows
                    // 0:01:15, and the same text goes to breathning_time.
                    curTime.setText(df.format(new Date(mProgressBar.getProgress() * 1000)));
                    ((TextView) findViewById(R.id.breathning_time)).setText(df.format(new Date(mProgressBar.getProgress() * 1000)));

                    /** if selectMode is sportMode then use timer in mode sportMode */
                    if (selectMode.equals("sportMode")) {
                        mProgressBarSport.setProgress(mProgressBarSport.getProgress() + 1);
                        curTimeSport.setText(df.format(new Date(mProgressBarSport.getProgress() * 1000)));
                        pause_time.setText(dfSport.format(new Date(mProgressBarSport.getProgress() * 1000)));
                    }
                }

                // The finish overlay appears only if the isShowTimerAlert preference is on, but
                // sendMsg becomes "P" either way.
                public void onFinish() {

                    if (mPrefs.getBoolean("isShowTimerAlert", true)) {
                        findViewById(R.id.lyt_finish).setVisibility(View.VISIBLE);
                        findViewById(R.id.lyt_sport_mode).setVisibility(View.GONE);
                        mToolBarTextView.setText("");
                    }

                    prefsEditor.putString("sendMsg", "P");
                    prefsEditor.commit();
                }
            }.start();
        } else {
            if (mCountDownTimerFreeTraining != null)
                mCountDownTimerFreeTraining.cancel();
            // Counts down four hours in milliseconds and shows elapsed time as four hours minus
            // the time left. For example, 14,340,000 ms left shows 0:01:00; no progress bar moves,
            // and onFinish does nothing.
            mCountDownTimerFreeTraining = new CountDownTimer(leftTimeFreeTraining, 1000) {
                public void onTick(long millisUntilFinished) {
                    leftTimeFreeTraining = millisUntilFinished;
                    // DateFormat.format accepts a Number as epoch milliseconds, so passing the
                    // long gives the same text as the Date form below.
                    curTime.setText(df.format(4 * 60 * 60 * 1000 - leftTimeFreeTraining));
                    ((TextView) findViewById(R.id.breathning_time)).setText(df.format(new Date(4 * 60 * 60 * 1000 - leftTimeFreeTraining)));

                    /** if selectMode is sportMode then use timer in mode sportMode */
                    if (selectMode.equals("sportMode")) {
                        curTimeSport.setText(df.format(new Date(4 * 60 * 60 * 1000 - leftTimeFreeTraining)));
                        pause_time.setText(dfSport.format(new Date(4 * 60 * 60 * 1000 - leftTimeFreeTraining)));
                    }
                }

                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * Resets the chart to empty data with shared styling and a Y range chosen by selectParameter;
     * with -1 no range is set.
     */
    void initChart() {
        if (mChart != null)
            mChart.removeAllViews();
        // The chart is looked up again from the layout, so mChart always refers to the view in
        // activity_main.
        mChart = (LineChart) findViewById(R.id.chart);
        mChart.getDescription().setEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mChart.setData(data);

        // get the legend (only possible after setting data)
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);

        xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextColor(getResources().getColor(R.color.textview2));
        xl.setAxisLineColor(getResources().getColor(R.color.textview2));
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);

        // x values are seconds of workout progress. Values above 1 show whole seconds and values
        // above 60 show minutes plus leftover seconds; for example 30.5 gives 30s, 75 gives
        // 1min15, and 0.5 stays 0.5.
        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float sec = value;
                String time = value + "";
                if (sec > 1) {
                    time = ((int) sec) + "s";
                }

                if (sec > 60) {
                    time = ((int) (sec / 60)) + "min" + ((int) (sec % 60));
                }
                return time;
            }
        });

        leftAxis = mChart.getAxisLeft();
        leftAxis.setGridColor(getResources().getColor(R.color.textview2));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.bg_view));
        leftAxis.setTextColor(getResources().getColor(R.color.textview2));

        // Fixed ranges per parameter: 20 to 220 bpm, 10 to 100 breathing, 50 to 100 oxygen, 32 to
        // 42 Celsius and 0 to 600 calories. Temperature history is stored in Celsius, so it fits
        // this range in either unit system.
        if (selectParameter == 0) {
            leftAxis.setAxisMaximum(220f);
            leftAxis.setAxisMinimum(20f);
        } else if (selectParameter == 1) {
            leftAxis.setAxisMaximum(100f);
            leftAxis.setAxisMinimum(10f);
        } else if (selectParameter == 2) {
            leftAxis.setAxisMaximum(100f);
            leftAxis.setAxisMinimum(50f);
        } else if (selectParameter == 3) {
            leftAxis.setAxisMaximum(42f);
            leftAxis.setAxisMinimum(32f);
        } else if (selectParameter == 4) {
            leftAxis.setAxisMaximum(600f);
            leftAxis.setAxisMinimum(0f);
        }
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Replaces the chart data with one dataset built from values, shows at most 40 x units at a
     * time, and scrolls to the entry count. The Y range comes from the last initChart call.
     */
    private void updateEntry(ArrayList<Entry> values) {
        data = getData(values);
        ((LineDataSet) data.getDataSetByIndex(0)).setCircleColorHole(Color.rgb(208, 32, 30));
        data.setValueTypeface(Typeface.createFromAsset(getAssets(), "font/new_athletic.ttf"));

        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        mChart.setData(data);

        // limit the number of visible entries
        mChart.setVisibleXRangeMaximum(40);

        // moveViewToX puts the left edge of the visible range at this x value.
        mChart.moveViewToX(data.getEntryCount());

    }

    /**
     * Builds one LineDataSet over the given list, drawing no circles or value labels, and colors
     * it by selectParameter; -1 keeps the heart colors set as the defaults.
     */
    private LineData getData(ArrayList<Entry> values) {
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

        LineData data = new LineData(set);

        data.setValueTextSize(9f);
        // These are color resource IDs, not color values. setColors with the context resolves
        // them, and the three entries cycle along the line.
        int[] colorList = {R.color.grdt12, R.color.grdt12, R.color.grdt13};

        if (selectParameter == 0) {
            colorList[0] = R.color.grdt12;
            colorList[1] = R.color.grdt12;
            colorList[2] = R.color.grdt13;

        } else if (selectParameter == 1) {
            colorList[0] = R.color.grdt22;
            colorList[1] = R.color.grdt22;
            colorList[2] = R.color.grdt23;

        } else if (selectParameter == 2) {
            colorList[0] = R.color.grdt32;
            colorList[1] = R.color.grdt32;
            colorList[2] = R.color.grdt33;

        } else if (selectParameter == 3) {
            colorList[0] = R.color.grdt52;
            colorList[1] = R.color.grdt52;
            colorList[2] = R.color.grdt53;

        } else if (selectParameter == 4) {
            colorList[0] = R.color.grdt42;
            colorList[1] = R.color.grdt42;
            colorList[2] = R.color.grdt43;

        }

        set.setColors(colorList, mContext);

        return data;
    }
}
