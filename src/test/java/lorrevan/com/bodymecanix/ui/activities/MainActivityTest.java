/*
 * Drives MainActivity against a FakeSensor for a signed-in user with id 7, covering workouts
 * chosen in ModeActivity, the timer with pause and resume, sensor frames, alerts and reconnection.
 * startMain builds the activity and then connects the sensor. chooseWorkout clicks through
 * ModeActivity and feeds its result back to MainActivity. Time passes only through idle() and
 * click(), which run the main looper. Effects are read from view text and visibility, from the
 * sensor's last command, and from the activities and parameters DB_tool stores for user 7.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import at.grabner.circleprogress.CircleProgressView;
import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.DB_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private FakeSensor sensor;

    /** A signed-in man of 27 (so his heart limit is 200 bpm), weighing 70 kg. */
    @Before
    public void setUp() {
        sensor = new FakeSensor();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The birthday year is the current year minus 27, so the age stays 27 whenever the test
        // runs. id_user 7 is the id the DB_tool reads below query with.
        prefs.edit().putString("weight", "70").putString("genre", "male").putString("id_user", "7")
                .putString("birthday", (Calendar.getInstance().get(Calendar.YEAR) - 27) + "-01-01 12:00:00").commit();
    }

    /** MainActivity as ScanDeviceActivity opens it, connected to the sensor. */
    private MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The sensor connects only after setup(), so the activity is already running when the
        // connection is reported.
        sensor.connect();
        return main;
    }

    private MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, FakeSensor.ADDRESS)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_NAME, FakeSensor.NAME));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs work the handler posted, such as page switches or result
        // handling, before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Through ModeActivity's pages: the mode, the wheel's default activity (Swimming), 2 min (on the 0-100 bar) or free training. */
    private ModeActivity chooseWorkout(Activity from, Intent modeIntent, int modeButton, boolean freeTraining) {
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, modeIntent).setup().get();
        click(mode, modeButton);
        click(mode, R.id.next);
        if (freeTraining) {
            ((CompoundButton) mode.findViewById(R.id.select_free_training)).setChecked(true);
        } else {
            View seekbar = mode.findViewById(R.id.seekbar);
            // The 10 dp thumb inset converted to pixels.
            float thumb = 10 * mode.getResources().getDisplayMetrics().density;
            // x sits 2% of the way along the track between the two insets, which on the 0-100 bar
            // selects 2 minutes. For example, density 1 and a 320-px bar give thumb 10 and x = 10
            // + 0.02 × 300 = 16.
            float x = thumb + 0.02f * (seekbar.getWidth() - 2 * thumb);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point set the bar without a drag.
            seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
            seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        }
        click(mode, R.id.start);
        assertTrue(mode.isFinishing());
        if (from != null) {
            // Hands ModeActivity's result code and intent to the activity that started it for
            // result, as onActivityResult would. With a null from (the sign-up flow), no result is
            // delivered and ModeActivity starts MainActivity itself.
            shadowOf(from).receiveResult(modeIntent, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        return mode;
    }

    private ModeActivity chooseWorkout(MainActivity main, int modeButton, boolean freeTraining) {
        click(main, R.id.mode);
        // The mode button starts ModeActivity for a result; that recorded intent is reused so the
        // result matches the same request.
        return chooseWorkout(main, shadowOf(main).getNextStartedActivityForResult().intent, modeButton, freeTraining);
    }

    private List<String> activities(String name) {
        // The 2000-2100 range covers any run date. Each record ends in "@user@activity@minutes",
        // as the tests check, with -1 minutes while free training is still open.
        return new DB_tool(app).readActivity("2000-01-01 00:00:00", "2100-01-01 00:00:00", name, "7");
    }

    /** A data frame: heart rate, oxygen, temperature, battery, breathing in and out. */
    private static String frame(String heart, String oxygen, String temp, String battery, String in, String out) {
        // For example, frame("150","98","37","55","15","20") gives "*1509837551520#". The tests
        // always pass a 3-digit heart rate and 2 digits for every other field.
        return "*" + heart + oxygen + temp + battery + in + out + "#";
    }

    @Test
    public void sportWorkoutFromModeRunsItsTimerWithPauseAndResumeUntilTheEnd() {
        MainActivity main = startMain();
        // "M" is the command the sensor holds after connecting, before any workout.
        assertEquals("M", sensor.lastCommand());
        chooseWorkout(main, R.id.sport_mode, false);

        // The label names the wheel's default activity and the 2 minutes chosen. A swimming record
        // for 2 minutes is stored as soon as the workout starts.
        assertEquals(main.getString(R.string.finish_label, "Swimming", "2"), text(main, R.id.label_activity));
        assertTrue(shown(main, R.id.lyt_sport_mode));
        assertEquals("0:02:00", text(main, R.id.maxTimeSport));
        assertEquals(1, activities("swimming").size());
        assertTrue(activities("swimming").get(0).endsWith("@7@swimming@2"));
        idle(1);
        assertEquals("F", sensor.lastCommand());

        // At 60 s the clock reads 0:01:0x. During the 30 s pause it stays put and the sensor gets
        // "P".
        idle(59);
        String atPause = text(main, R.id.curTimeSport);
        assertTrue(atPause, atPause.startsWith("0:01:0"));
        click(main, R.id.pause_sport);
        assertTrue(shown(main, R.id.lyt_sport_mode_pause));
        idle(30);
        assertEquals("P", sensor.lastCommand());
        assertEquals(atPause, text(main, R.id.curTimeSport));

        // Resume sends "R", then "F" again within 3 s, and the clock moves on.
        click(main, R.id.resume);
        assertEquals("R", sensor.lastCommand());
        assertFalse(shown(main, R.id.lyt_sport_mode_pause));
        idle(3);
        assertEquals("F", sensor.lastCommand());
        assertFalse(atPause.equals(text(main, R.id.curTimeSport)));

        // Active time is now 60 + 3 + 60 = 123 s, past the 2-minute goal, so the finish panel
        // replaces the sport panel and the sensor is paused.
        idle(60);
        assertTrue(shown(main, R.id.lyt_finish));
        assertFalse(shown(main, R.id.lyt_sport_mode));
        assertEquals("P", sensor.lastCommand());
    }

    @Test
    public void inTheSignUpFlowModeOpensMainWithTheAddressAloneAndMainMonitorsTheSensor() {
        // continuRegister marks the sign-up flow. ModeActivity then opens MainActivity itself with
        // only the address and clears the flag.
        prefs.edit().putBoolean("continuRegister", true).commit();
        ModeActivity mode = chooseWorkout(null, new Intent(app, ModeActivity.class)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, FakeSensor.ADDRESS), R.id.live_mode, false);
        Intent next = shadowOf(mode).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getBoolean("continuRegister", true));

        MainActivity main = startMain(next);
        assertTrue(shown(main, R.id.lyt_pairing_true));
        assertEquals("M", sensor.lastCommand());
        // A heart field of "072" is shown as 72 bpm, without the leading zero.
        sensor.send(frame("072", "98", "37", "55", "15", "20"));
        assertEquals("72 bpm", row(main, 0, R.id.heart_rate_value));
    }

    @Test
    public void freeTrainingCountsUpAndEndingItStoresTheMinutesTrained() {
        MainActivity main = startMain();
        chooseWorkout(main, R.id.live_mode, true);
        assertFalse(shown(main, R.id.lyt_sport_mode));
        // Free training stores its record at once with -1 minutes and shows no sport panel.
        assertTrue(activities("swimming").get(0).endsWith("@7@swimming@-1"));
        idle(90);
        assertEquals("0:01:30", text(main, R.id.curTime));
        sensor.send(frame("150", "98", "37", "55", "15", "20"));

        click(main, R.id.pause);
        assertTrue(shown(main, R.id.lyt_pause));
        assertEquals("0:01:30", text(main, R.id.curTime_pause));
        // Ending after 90 s rewrites the record to 2 minutes; a second later the sensor is paused.
        click(main, R.id.end_workout);
        assertFalse(shown(main, R.id.lyt_pause));
        assertTrue(activities("swimming").get(0).endsWith("@7@swimming@2"));
        idle(1);
        assertEquals("P", sensor.lastCommand());
    }

    @Test
    public void freeTrainingGoesOnFromItsPauseAfterResume() {
        MainActivity main = startMain();
        chooseWorkout(main, R.id.live_mode, true);
        idle(90);
        click(main, R.id.pause);
        idle(30);
        click(main, R.id.play);
        // 90 s before the pause plus 30 s after play make 120 s, or 0:02:00; the 30 s spent paused
        // are not counted.
        idle(30);
        assertEquals("0:02:00", text(main, R.id.curTime));
    }

    @Test
    public void aTimedWorkoutPausesTheSensorAtItsEndAlsoWithTheTimerAlertOff() {
        prefs.edit().putBoolean("isShowTimerAlert", false).commit();
        MainActivity main = startMain();
        chooseWorkout(main, R.id.live_mode, false);
        // 121 s passes the 2-minute goal. With isShowTimerAlert false no finish panel appears, yet
        // the sensor still gets "P".
        idle(121);
        assertFalse(shown(main, R.id.lyt_finish));
        assertEquals("P", sensor.lastCommand());
    }

    private static String row(MainActivity main, int position, int id) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Rows exist only after layout; populateItems builds them so getChildAt(position) finds
        // one.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The text the circle draws in its middle. */
    private static String circle(MainActivity main) throws Exception {
        // centerText is a non-public CircleProgressView method, so it is reached by reflection and
        // made accessible before invoking.
        Method centerText = CircleProgressView.class.getDeclaredMethod("centerText");
        centerText.setAccessible(true);
        return (String) centerText.invoke(main.findViewById(R.id.circleView));
    }

    private static float lastChartValue(MainActivity main) {
        List<com.github.mikephil.charting.data.Entry> values =
                ((LineChart) main.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getValues();
        // The Y of the last entry in the chart's first data set, that is, the newest plotted
        // reading.
        return values.get(values.size() - 1).getY();
    }

    @Test
    public void framesShowInRowsCircleChartMinAvgMaxTemperatureCaloriesAndBatteryAndAreSaved() throws Exception {
        MainActivity main = startMain();
        chooseWorkout(main, R.id.live_mode, true);
        idle(60);
        sensor.send(frame("150", "98", "37", "55", "15", "20"));
        assertEquals("150 bpm", row(main, 0, R.id.heart_rate_value));
        // Breathing in 15 and out 20 are stored as 17.5, their mean, while the row shows 18%.
        assertEquals("18% INEX", row(main, 1, R.id.breatning_rate_value));
        assertEquals("98%", row(main, 2, R.id.oxy_value));
        assertEquals(150f, lastChartValue(main), 0f);
        // 37 °C is 98.6 °F, shown as 99°F with the default unit system.
        assertEquals("99\u00B0F", text(main, R.id.body_temp_value));
        assertEquals("10", text(main, R.id.calorie_burned_value));
        assertEquals("55%", text(main, R.id.battery_left));
        // A battery reading of 55 selects the ic_battery_50 drawable.
        assertEquals(R.drawable.ic_battery_50,
                shadowOf(((ImageView) main.findViewById(R.id.top_right)).getDrawable()).getCreatedFromResId());
        List<String> saved = new DB_tool(app).readParameter("2000-01-01 00:00:00", "2100-01-01 00:00:00", "7");
        assertEquals(1, saved.size());
        // The saved row ends with heart rate, breathing, oxygen, temperature and calories, each
        // preceded by 'v'.
        assertTrue(saved.get(0), saved.get(0).endsWith("v150.0v17.5v98.0v37.0v10.0"));

        sensor.send(frame("130", "97", "37", "50", "16", "20"));
        // After a second frame at 130, opening the heart item's detail view shows 130 as the
        // minimum and 150 as the maximum of the two readings.
        shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(0);
        click(main, R.id.ic_view);
        assertTrue(shown(main, R.id.top_view));
        assertEquals("130.0 bpm", text(main, R.id.min_val));
        assertEquals("130 bpm", text(main, R.id.avg_val));
        assertEquals("150.0 bpm", text(main, R.id.max_val));

        // The temperature view shows 99 in the message and the circle, both before and after the
        // next frame, while the chart's last value is the raw 37.
        click(main, R.id.body_temperature_lyt);
        assertEquals(main.getString(R.string.cur_body_temp, "99", "\u00B0F"), text(main, R.id.current_msg));
        assertEquals("99", circle(main));
        sensor.send(frame("130", "97", "37", "50", "16", "20"));
        assertEquals("99\u00B0F", text(main, R.id.body_temp_value));
        assertEquals("99", circle(main));
        assertEquals(37f, lastChartValue(main), 0f);
    }

    private static void assertAlerts(MainActivity main, boolean shown) {
        // The three alert panels are checked together. When shown, each is dismissed with its OK
        // button, so the next check starts with all hidden.
        for (int id : new int[]{R.id.lyt_heart, R.id.lyt_temp, R.id.lyt_battery}) {
            assertEquals(shown, shown(main, id));
        }
        if (shown) {
            click(main, R.id.ok_heart);
            click(main, R.id.ok_temp);
            click(main, R.id.ok_battery);
        }
    }

    @Test
    public void alertsShowOncePerCrossingWhileTheirSwitchIsOnAndMisshapenFramesChangeNothing() {
        // system_europa makes the temperature show in °C, as the 38°C check below confirms.
        prefs.edit().putString("unit_system", "system_europa").commit();
        MainActivity main = startMain();
        // The first and third strings lack the closing '#', and the second starts with 'x' instead
        // of '*'. The checks below show none of them changes the heart row or stores a parameter
        // row.
        for (String bad : new String[]{"*20098381515200", "x2009838151520#", "*2009838151520"}) {
            sensor.send(bad);
        }
        assertEquals("0 bpm", row(main, 0, R.id.heart_rate_value));
        assertTrue(new DB_tool(app).readParameter("2000-01-01 00:00:00", "2100-01-01 00:00:00", "7").isEmpty());
        assertAlerts(main, false);

        // 199 bpm, 37 and 16 raise no alert, while 200, 38 and 15 raise all three. 210, 39 and 10
        // stay past those values without raising them again. Dropping back to 199, 37 and 16 and
        // crossing once more shows them again.
        sensor.send(frame("199", "98", "37", "16", "15", "20"));
        assertAlerts(main, false);
        sensor.send(frame("200", "98", "38", "15", "15", "20"));
        assertEquals("38\u00B0C", text(main, R.id.body_temp_value));
        assertAlerts(main, true);
        sensor.send(frame("210", "98", "39", "10", "15", "20"));
        assertAlerts(main, false);
        sensor.send(frame("199", "98", "37", "16", "15", "20"));
        sensor.send(frame("200", "98", "38", "15", "15", "20"));
        assertAlerts(main, true);

        // With all three switches off, the same fresh crossing raises no panel.
        prefs.edit().putBoolean("isShowHeartAlert", false).putBoolean("isShowTempAlert", false)
                .putBoolean("isShowBatteryAlert", false).commit();
        sensor.send(frame("199", "98", "37", "16", "15", "20"));
        sensor.send(frame("200", "98", "38", "15", "15", "20"));
        assertAlerts(main, false);
    }

    @Test
    public void aLostConnectionOffersTryAgainWhichReconnects() {
        MainActivity main = startMain();
        // Disconnecting shows lyt_pairing_false; try_again then brings back lyt_pairing_true.
        sensor.disconnect();
        assertTrue(shown(main, R.id.lyt_pairing_false));
        click(main, R.id.try_again);
        assertTrue(shown(main, R.id.lyt_pairing_true));
        assertFalse(shown(main, R.id.lyt_pairing_false));
    }
}
