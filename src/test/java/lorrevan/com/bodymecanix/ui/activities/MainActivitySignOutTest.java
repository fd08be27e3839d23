/*
 * Signs a test account in through LoginActivity, then opens MainActivity with a device address and
 * name. Robolectric hands back the binder of a real BluetoothLeService for binds to that service.
 * Clicking sign_out must start IntroActivity, finish MainActivity, empty the default shared
 * preferences and reset the account's serial on the test server to empty.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.service.BluetoothLeService;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySignOutTest extends ServerTest {

    @Test
    public void signOutFromTheDrawerLogsOutClearsThePreferencesAndOpensTheIntro() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.login(login, "alice@example.com", "alice1234");
        // A non-empty id_user means the sign-in reply was stored; the test needs that profile, not
        // the next screen.
        waitFor(() -> !prefs.getString("id_user", "").isEmpty());
        assertEquals("unknown", WebServer.current().user("alice@example.com").get("serial"));

        // As ScanDeviceActivity opens it once a device is picked; it binds BluetoothLeService.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Registers the service's binder for this component name, so the bindService call from
        // MainActivity connects inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55")
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_NAME, "Atalanta");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.findViewById(R.id.sign_out).performClick();
        // peekNextStartedActivity does not consume the intent, so the getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals("", WebServer.current().user("alice@example.com").get("serial"));
    }
}
