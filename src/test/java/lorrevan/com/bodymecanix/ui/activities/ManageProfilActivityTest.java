/*
 * Drives ManageProfilActivity through its profile pages on Robolectric against the test web server
 * and checks what the server stores. The first test reaches the profile steps the way a new user
 * does, through RegisterActivity, and reuses the intent it starts. The second test signs in an
 * existing user and edits only some pages. The third test holds AsyncTask's queue so that the
 * activity's first request answers only after the activity is destroyed and the server stopped.
 * The static helpers idle, select and next are shared by every test and run the main looper after
 * each click, so page changes posted to it take effect before the next step.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import cn.addapp.pickers.widget.WheelListView;
import lorrevan.com.bodymecanix.R;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageProfilActivityTest extends ServerTest {

    /**
     * Runs every task already due on the paused main looper, which is where page switches and
     * request answers are delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the row with this text on the wheel with this id. */
    static void select(ManageProfilActivity activity, int id, String item) {
        // Walks every row of the wheel's adapter and selects each row whose text equals item. If
        // no row matches, the selection stays where it was and the test fails later, not here.
        WheelListView wheel = (WheelListView) activity.findViewById(id);
        for (int i = 0; i < wheel.getAdapter().getCount(); i++)
            if (item.equals(wheel.getAdapter().getItem(i)))
                wheel.setSelectedIndex(i);
    }

    /**
     * Presses next and idles the looper, so the following page's wheels exist before select looks
     * them up by id.
     */
    static void next(ManageProfilActivity activity) {
        activity.findViewById(R.id.next).performClick();
        idle();
    }

    @Test
    public void aNewAccountsProfileStepsStoreTheProfileAndOpenTheScan() throws Exception {
        // Signs up through RegisterActivity's three pages, so the profile steps run for a user the
        // server has just created.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        ((EditText) register.findViewById(R.id.email)).setText("dan@example.com");
        register.findViewById(R.id.next).performClick();
        idle();
        ((EditText) register.findViewById(R.id.username)).setText("dan");
        register.findViewById(R.id.next).performClick();
        idle();
        ((EditText) register.findViewById(R.id.password)).setText("dan12345");
        register.findViewById(R.id.done).performClick();
        // Registration answers on a background thread, so the test waits until an activity start
        // has been recorded rather than idling once.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent intent = shadowOf(register).getNextStartedActivity();
        // Robolectric hands a broadcast to each registration of the receiver: the copy goes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The intent RegisterActivity started is passed on, so ManageProfilActivity gets whatever
        // extras registration gave it.
        ManageProfilActivity activity = Robolectric.buildActivity(ManageProfilActivity.class, intent).setup().get();
        // The lyt view is gone once the activity's first server answer has arrived; picking values
        // before that could be overwritten by it.
        waitFor(() -> activity.findViewById(R.id.lyt).getVisibility() == View.GONE);

        ((RadioButton) activity.findViewById(R.id.female)).setChecked(true);
        next(activity);
        // Year, month by its localized name, and day give the expected birthday 1995-06-10, stored
        // with a fixed 12:00:00 time.
        select(activity, R.id.wheelview_year, "1995");
        select(activity, R.id.wheelview_month, activity.getString(R.string.june));
        select(activity, R.id.wheelview_day, "10");
        next(activity);
        select(activity, R.id.wheelview_weight, "70");
        next(activity);
        // One metre on the first wheel and 80 cm on the third are saved as "1.8" metres, a
        // trailing zero dropped.
        select(activity, R.id.wheelview_one, "1");
        select(activity, R.id.wheelview_three, "80");
        next(activity);
        select(activity, R.id.wheelview_level, activity.getString(R.string.vigorous));
        activity.findViewById(R.id.done).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The first recorded start must be the scan screen; the assertNull after it proves no
        // second start follows.
        assertEquals(ScanDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One "finish" broadcast, one scan.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The server's stored record is the proof that the profile reached it, not just the screen
        // shown.
        Map<String, String> user = WebServer.current().user("dan@example.com");
        assertEquals("female", user.get("genre"));
        assertEquals("1995-06-10 12:00:00", user.get("birthday"));
        assertEquals("70", user.get("weight"));
        assertEquals("1.8", user.get("height"));
        // The level is stored by the English word "Vigorous" even though the wheel is matched by
        // its localized string.
        assertEquals("Vigorous", user.get("level"));
    }

    @Test
    public void aDayOnThe31stAndHeightsUnderTenCentimetresAreKept() throws Exception {
        LoginActivityTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@example.com", "alice1234");
        // LoginActivity writes id_user to the default preferences once the server accepts the
        // login; ManageProfilActivity is built only after that.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("id_user", "").isEmpty());
        ManageProfilActivity activity = Robolectric.buildActivity(ManageProfilActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.lyt).getVisibility() == View.GONE);

        // Gender is left as it stands, so only the birthday and height pages change this user's
        // record.
        next(activity);
        select(activity, R.id.wheelview_month, activity.getString(R.string.january));
        // Day 31 is picked after January, a month that has a 31st, and the assertions below check
        // it survives a trip back to the page.
        select(activity, R.id.wheelview_day, "31");
        next(activity);
        // Back on the birthday page, which restores the stored day.
        activity.findViewById(R.id.back).performClick();
        idle();
        // Two presses pass the birthday page again and the weight page, reaching the height page.
        next(activity);
        next(activity);
        // The height page starts on metres and centimetres.
        assertEquals("m", ((WheelListView) activity.findViewById(R.id.wheelview_two)).getSelectedItem());
        // Only the centimetre wheel changes; the expected "1.05" shows 5 cm is kept as two decimal
        // digits, not as 1.5.
        select(activity, R.id.wheelview_three, "5");
        next(activity);
        activity.findViewById(R.id.done).performClick();
        // Pressing done on the last page finishes the activity once the save is done, so finishing
        // is the signal to read the server.
        waitFor(() -> activity.isFinishing());

        Map<String, String> user = WebServer.current().user("alice@example.com");
        assertEquals("1990-01-31 12:00:00", user.get("birthday"));
        assertEquals("1.05", user.get("height"));
    }

    @Test
    public void anAnswerArrivingAfterTheFirstStepIsLeftStillShowsItsError() throws Exception {
        // AsyncTask runs its serial queue on this pool, so its completed count tells when the
        // activity's request has finished.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Completed count taken before the test adds anything, the base for the done + 2 check
        // below.
        long done = requests.getCompletedTaskCount();
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking task occupies the serial executor, so the request the activity queues
        // during setup waits behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The activity is fully destroyed before its request may run, so the answer arrives for a
        // screen that is gone.
        Robolectric.buildActivity(ManageProfilActivity.class).setup().pause().stop().destroy();
        // No network: the answer is an error.
        WebServer.stop();
        // Releasing the latch lets the blocking task finish (one completion) and then the
        // activity's request run (the second).
        hold.countDown();
        // Both tasks must have completed and none be running before the looper is idled, or the
        // answer posted to it could be missed.
        waitFor(() -> requests.getCompletedTaskCount() >= done + 2 && requests.getActiveCount() == 0);
        idle();
        // The error toast must still appear although the activity that asked is already destroyed.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_reading_information), ShadowToast.getTextOfLatestToast());
    }
}
