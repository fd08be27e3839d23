/*
 * Signs in through LoginActivity against the test server that ServerTest provides. Each test
 * checks what lands in the default shared preferences, the serial the server keeps for the
 * account, and which screen opens next. The login helper fills both fields and clicks, and
 * nextScreen reads the screen that follows a successful sign-in. The tests cover a normal sign-in,
 * an empty and a wrong password, taking over an account in use elsewhere, and automatic sign-in
 * from stored credentials.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lorrevan.com.bodymecanix.R;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    SharedPreferences prefs;

    @Before
    public void readPrefs() {
        // Re-read before each test, so every test sees the same application-wide store the
        // activity writes to.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void login(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    /** Waits for the welcome panel, then for the delayed start of the next screen, and names it. */
    static String nextScreen(LoginActivity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.lyt3).getVisibility() == View.VISIBLE);
        // Without these 600 ms of virtual time the delayed start has not run, and
        // getNextStartedActivity would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInStoresTheUserAndOpensTheScan() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "alice@example.com", "alice1234");

        assertEquals(ScanDeviceActivity.class.getName(), nextScreen(activity));
        // The last name, id, birthday, height and gender are not typed, so they come from the
        // server's record; the password is kept as typed. The serial turning to "unknown" shows
        // the server registered this sign-in.
        assertEquals("Martin", prefs.getString("lastname", ""));
        assertEquals("1", prefs.getString("id_user", ""));
        assertEquals("1990-05-14 12:00:00", prefs.getString("birthday", ""));
        assertEquals("1.68", prefs.getString("height", ""));
        assertEquals("female", prefs.getString("genre", ""));
        assertEquals("alice1234", prefs.getString("password", ""));
        assertEquals("unknown", WebServer.current().user("alice@example.com").get("serial"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndAnEmptyFieldToasts() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password gives the fill_login_settings toast straight away, with no waiting.
        login(activity, "alice@example.com", "");
        assertEquals(activity.getString(R.string.fill_login_settings), ShadowToast.getTextOfLatestToast());

        login(activity, "alice@example.com", "wrong");
        // A wrong password shows the lyt2 panel instead of lyt3, starts nothing and leaves the
        // server serial empty.
        waitFor(() -> activity.findViewById(R.id.lyt2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt2).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", WebServer.current().user("alice@example.com").get("serial"));
    }

    @Test
    public void anAccountInUseElsewhereIsTakenOverOnConfirm() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "bob@example.com", "bob12345");
        // This account is in use elsewhere, so a dialog appears instead of the welcome panel.
        // confirm_button continues the sign-in and sets the account's serial.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();

        assertEquals(ScanDeviceActivity.class.getName(), nextScreen(activity));
        assertEquals("Durand", prefs.getString("lastname", ""));
        assertEquals("unknown", WebServer.current().user("bob@example.com").get("serial"));
    }

    @Test
    public void savedCredentialsSignInWhenTheScreenOpens() throws Exception {
        // commit() writes synchronously, so the credentials are present when the activity starts
        // and signs in without any click.
        prefs.edit().putString("email", "alice@example.com").putString("password", "alice1234").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(ScanDeviceActivity.class.getName(), nextScreen(activity));
        assertEquals("alice", prefs.getString("username", ""));
    }
}
