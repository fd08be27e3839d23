/*
 * Runs RegisterActivity's three-page sign-up on Robolectric against the test web server. The
 * static register helper types the email, username and password on the first, second and third
 * pages, idling the main looper after each next so the following page's fields exist, then presses
 * done. One test checks that a new user reaches the server and that ManageProfilActivity opens,
 * another that a taken email shows the already-registered panel and leaves that account untouched,
 * and the last that enter on an empty email keeps the first page and that a "finish" broadcast
 * starts the profile setup just once.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lorrevan.com.bodymecanix.R;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {

    /** Types email, username and password on Register_one, _two and _three and presses done. */
    static void register(RegisterActivity activity, String email, String username, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        // Each next posts its page switch to the main looper; without the idle the username field
        // below would not be found.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Done sends the sign-up to the server in the background, so callers must wait for its
        // outcome.
        activity.findViewById(R.id.done).performClick();
    }

    @Test
    public void signUpAddsTheUserAndOpensProfileSetup() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Starts from the intro screen's register button and builds RegisterActivity from the
        // intent it recorded.
        intro.findViewById(R.id.register).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        register(activity, "dan@example.com", "dan", "dan12345");
        // The start happens only after the server's answer, so the test waits for it to be
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ManageProfilActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> user = WebServer.current().user("dan@example.com");
        assertEquals("dan", user.get("username"));
        assertEquals("dan12345", user.get("password"));
    }

    @Test
    public void aTakenEmailShowsTheAlreadyUserPanel() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        register(activity, "alice@example.com", "other", "other123");
        // lyt2 becomes visible when the server reports the email as already used.
        waitFor(() -> activity.findViewById(R.id.lyt2).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt2).getVisibility());
        // No screen is started for a rejected sign-up.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The existing user's password is unchanged, so the rejected sign-up did not overwrite the
        // account.
        assertEquals("alice1234", WebServer.current().user("alice@example.com").get("password"));
    }

    @Test
    public void enterOnAnEmptyEmailStaysAndAPageBroadcastIsHandledOnce() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Enter on the empty email field must not move to the next page.
        activity.findViewById(R.id.email).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // The email field is still found, so the first page is still showing.
        assertNotNull(activity.findViewById(R.id.email));

        // The same broadcast the sign-up flow sends when done; it must start the profile setup.
        activity.sendBroadcast(new Intent("changeRegisterPage").putExtra("selectRegister", "finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ManageProfilActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second start would mean the broadcast reached more than one registration of the
        // receiver.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
