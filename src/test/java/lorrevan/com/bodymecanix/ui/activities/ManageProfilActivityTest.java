package lorrevan.com.bodymecanix.ui.activities;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.addapp.pickers.widget.WheelListView;
import lorrevan.com.bodymecanix.R;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageProfilActivityTest {

    @Before
    public void startServer() throws Exception {
        WebServer.start(null);
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WheelListView wheel(ManageProfilActivity activity, int id) {
        return (WheelListView) activity.findViewById(id);
    }

    @Test
    public void profileStepsStoreTheProfileAndOpenTheScan() throws Exception {
        // As Register_three leaves the preferences after add_user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", "chloe@example.com").putString("password", "chloe1234")
                .putBoolean("continuRegister", true).commit();
        ManageProfilActivity activity = Robolectric.buildActivity(ManageProfilActivity.class).setup().get();
        waitFor(() -> ((RadioGroup) activity.findViewById(R.id.sexGroup)).getCheckedRadioButtonId() == R.id.female);

        ((RadioButton) activity.findViewById(R.id.male)).setChecked(true);
        activity.findViewById(R.id.next).performClick();
        idle();
        WheelListView year = wheel(activity, R.id.wheelview_year);
        assertEquals("2000", year.getSelectedItem());
        year.setSelectedIndex(year.getCurrentPosition() - 5);
        wheel(activity, R.id.wheelview_month).setSelectedIndex(5);
        wheel(activity, R.id.wheelview_day).setSelectedIndex(9);
        activity.findViewById(R.id.next).performClick();
        idle();
        wheel(activity, R.id.wheelview_weight).setSelectedIndex(35);
        activity.findViewById(R.id.next).performClick();
        idle();
        activity.findViewById(R.id.next).performClick();
        idle();
        WheelListView level = wheel(activity, R.id.wheelview_level);
        assertEquals("Normal", level.getSelectedItem());
        level.setSelectedIndex(3);
        activity.findViewById(R.id.done).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ScanDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> user = WebServer.current().user("chloe@example.com");
        assertEquals("male", user.get("genre"));
        assertEquals("1995-06-10 12:00:00", user.get("birthday"));
        assertEquals("70", user.get("weight"));
        assertEquals("1.6", user.get("height"));
        assertEquals("Vigorous", user.get("level"));
    }
}
