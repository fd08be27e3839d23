/*
 * Checks that the five alert switches in NotificationActivity are written to the default
 * preferences and silence MainActivity's timer, battery, temperature and heart alerts. Each test
 * signs a user in through preferences, starts MainActivity with SettingActivityTest's startMain,
 * and feeds readings with its frame helper. The private helper sends one high frame, advances the
 * main looper past a one-minute workout and encodes which alert layouts show as a four-character
 * string. The second test also checks that an alert dismissed with its ok button stays hidden
 * until a normal frame is seen.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lorrevan.com.bodymecanix.R;

import static lorrevan.com.bodymecanix.ui.activities.SettingActivityTest.frame;
import static lorrevan.com.bodymecanix.ui.activities.SettingActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Each switch id sits at the same index as the preference key it writes, five of each.
     */
    static final int[] SWITCHES = {R.id.elapsed_timer, R.id.breathing_target, R.id.battery, R.id.chk_temp, R.id.chk_heart};
    static final String[] KEYS = {"isShowTimerAlert", "isShowBreathningAlert", "isShowBatteryAlert", "isShowTempAlert", "isShowHeartAlert"};
    /**
     * Four alert layouts in the fixed order of the result string; the breathing switch has no
     * layout here.
     */
    static final int[] ALERTS = {R.id.lyt_finish, R.id.lyt_battery, R.id.lyt_temp, R.id.lyt_heart};
    Application app;
    SharedPreferences prefs;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes at once, so MainActivity reads these values as soon as it is built.
        prefs.edit().putString("id_user", "1").putString("weight", "60").putString("genre", "female")
                .putString("birthday", "1990-05-14 12:00:00").commit();
    }

    /** Visibility of the timer, battery, temperature and heart alerts after a 1-minute workout. */
    private static String alertsAfterHighReadingsAndTimerEnd(MainActivity main, Application app) {
        // The same three readings are sent in every call, and the test expects them to trip the
        // battery, temperature and heart alerts.
        frame(app, "220", "39", "10");
        // Sixty-one seconds puts the main looper past the one-minute mark, so the timer's finish
        // alert has fired too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StringBuilder shown = new StringBuilder();
        // One character per entry of ALERTS, "V" when visible, else "-"; for example "V-V-" would
        // mean only the timer and temperature alerts show.
        for (int id : ALERTS) shown.append(main.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-");
        return shown.toString();
    }

    @Test
    public void switchesTurnedOffInNotificationsSilenceMainAlerts() {
        MainActivity main = startMain(app, "1").get();
        main.findViewById(R.id.notification).performClick();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // One click on each switch turns it off from its default on state, as the next line proves
        // through the stored keys.
        for (int id : SWITCHES) notifications.findViewById(id).performClick();
        // The default true makes the check fail if a key was never written.
        for (String key : KEYS) assertFalse(key, prefs.getBoolean(key, true));

        assertEquals("----", alertsAfterHighReadingsAndTimerEnd(main, app));

        // Built with no intent, this new screen can only take its switch states from the stored
        // preferences.
        notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        for (int id : SWITCHES) assertFalse(((SwitchButton) notifications.findViewById(id)).isChecked());
    }

    @Test
    public void alertsShowByDefaultAndShowAgainOnlyAfterTheValueRecovers() {
        MainActivity main = startMain(app, "1").get();
        assertEquals("VVVV", alertsAfterHighReadingsAndTimerEnd(main, app));

        // Dismissing heart and battery; the repeat frame on the next line checks they stay hidden
        // while readings stay high.
        main.findViewById(R.id.ok_heart).performClick();
        main.findViewById(R.id.ok_battery).performClick();
        frame(app, "220", "39", "10");
        assertEquals(View.GONE, main.findViewById(R.id.lyt_heart).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyt_battery).getVisibility());
        // These readings count as normal for heart and battery, which re-arms both alerts.
        frame(app, "100", "36", "80");
        // High heart and battery readings again, with a normal temperature, bring both layouts
        // back.
        frame(app, "220", "36", "10");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_heart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_battery).getVisibility());
    }
}
