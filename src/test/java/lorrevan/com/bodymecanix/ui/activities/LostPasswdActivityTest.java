/*
 * Walks LostPasswdActivity's pages against the test server: asking a reset code for an email,
 * entering that code with a new password, and ending on ManageProfilActivity. A fresh
 * LoginActivity then signs in with the new password. The code is read back from the "code" entry
 * of the default shared preferences. Another test checks the refusals for an unknown email, a
 * short password, a wrong code and a mismatched confirmation, and a third checks that one
 * changeLostPwdPage broadcast starts the login screen once.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lorrevan.com.bodymecanix.R;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LostPasswdActivityTest extends ServerTest {

    SharedPreferences prefs;

    @Before
    public void readPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text of the EditText with the given id; a different view type there would throw
     * ClassCastException.
     */
    static void type(LostPasswdActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks a code for the email on LostPasswd_two and waits for LostPasswd_three. */
    static void askCode(LostPasswdActivity activity, String email) throws InterruptedException {
        type(activity, R.id.enter_email_username, email);
        activity.findViewById(R.id.reset).performClick();
        // findViewById returns null until the next page's layout is in place, so a non-null
        // send_address marks the page switch.
        waitFor(() -> activity.findViewById(R.id.send_address) != null);
    }

    /**
     * Validation messages show without any waiting, as the second test checks each one right after
     * this call returns.
     */
    static void setPassword(LostPasswdActivity activity, String code, String password, String confirm) {
        type(activity, R.id.reset_code, code);
        type(activity, R.id.new_passwd, password);
        type(activity, R.id.confirm_password, confirm);
        activity.findViewById(R.id.set_new_password).performClick();
    }

    static int visibility(LostPasswdActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aResetCodeSetsANewPasswordThatLoginTakes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent the login screen starts is replayed into a new LostPasswdActivity, so it
        // carries whatever extras the login screen sets.
        login.findViewById(R.id.lost_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        LostPasswdActivity activity = Robolectric.buildActivity(LostPasswdActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This first reset click leads to the page holding enter_email_username, which askCode
        // fills next.
        activity.findViewById(R.id.reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        askCode(activity, "alice@example.com");
        assertEquals("alice@example.com", ((TextView) activity.findViewById(R.id.send_address)).getText().toString());
        // From the confirmation page, reset leads on to the code entry page; the code is then
        // taken from the preferences, where the request left it.
        activity.findViewById(R.id.reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setPassword(activity, prefs.getString("code", ""), "newpass99", "newpass99");
        // The title view is the sign that the success page is showing, after which done leads to
        // the profile screen.
        waitFor(() -> activity.findViewById(R.id.title) != null);
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageProfilActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newpass99", WebServer.current().user("alice@example.com").get("password"));
        // The login screen signs in with the stored email and the new password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.lyt3).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ScanDeviceActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownEmailAndABadCodeLengthOrConfirmationAreRefused() throws Exception {
        // With the reinit extra, the email field is usable right after setup, with no reset click
        // first as the other test needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostPasswdActivity.class)
                .putExtra("reinit", "reinit");
        LostPasswdActivity activity = Robolectric.buildActivity(LostPasswdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.enter_email_username, "nobody@example.com");
        activity.findViewById(R.id.reset).performClick();
        waitFor(() -> visibility(activity, R.id.could_not_find_address) == View.VISIBLE);
        assertEquals(activity.getString(R.string.could_not_find_address),
                ((TextView) activity.findViewById(R.id.could_not_find_address)).getText().toString());

        askCode(activity, "alice@example.com");
        activity.findViewById(R.id.reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String code = prefs.getString("code", "");
        // "short" has 5 characters and brings up the minimum-length message. The next call adds a
        // digit to the real code so the code check fails, and the last one differs only in the
        // confirmation. None of the three changes the server password.
        setPassword(activity, code, "short", "short");
        assertEquals(View.VISIBLE, visibility(activity, R.id.password_least_char_long));
        setPassword(activity, code + "1", "newpass99", "newpass99");
        assertEquals(View.VISIBLE, visibility(activity, R.id.incorrect_code));
        setPassword(activity, code, "newpass99", "newpass98");
        assertEquals(View.VISIBLE, visibility(activity, R.id.password_not_match));
        assertEquals("alice1234", WebServer.current().user("alice@example.com").get("password"));
    }

    @Test
    public void aPageBroadcastIsHandledOnce() {
        LostPasswdActivity activity = Robolectric.buildActivity(LostPasswdActivity.class).setup().get();
        activity.sendBroadcast(new Intent("changeLostPwdPage").putExtra("goto", "back_sign_In"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second read finds no further start, so the broadcast is acted on once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
