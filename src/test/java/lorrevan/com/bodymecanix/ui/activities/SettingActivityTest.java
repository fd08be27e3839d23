/*
 * Robolectric tests checking that choices made in SettingActivity reach the other screens. The
 * unit system changes how MainActivity shows temperature and how ProfileActivity shows weight. The
 * automatic-pairing switch decides whether ScanDeviceActivity goes straight on to MainActivity.
 * Forget and reset unbond the device and clear what is stored about it. Each test starts from
 * preferences seeded in the @Before method. startMain and frame build a running MainActivity and
 * feed it device data, and bondedDevice fakes a bonded Bluetooth device with the same address as
 * the stored one.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.service.BluetoothLeService;
import lorrevan.com.bodymecanix.model.utils.DB_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * One address serves as both the stored auto-connect address and the shadow device's address,
     * so the scan screen finds the stored device among the bonded ones.
     */
    static final String MAC = "00:11:22:33:44:55";
    Application app;
    SharedPreferences prefs;

    @Before
    public void signedInAndPaired() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so every value is in place before any activity reads it.
        // The weight of 60 kg and the 37 °C in the frames give the worked numbers the unit test
        // expects: "60 kg" and "132 lbs", "37°C" and "99°F".
        prefs.edit().putString("id_user", "1").putString("weight", "60").putString("height", "1.68").putString("genre", "female")
                .putString("birthday", "1990-05-14 12:00:00").putString("macAdressAutoConnect", MAC)
                .putString("nameBluetooth", "Atalanta").commit();
    }

    /** MainActivity as ScanDeviceActivity opens it, its service bound, after a mode was chosen. */
    static ActivityController<MainActivity> startMain(Application app, String selectTime) {
        // The service is created directly, and its binder is registered with the shadow
        // application. MainActivity's bindService then connects to this instance instead of
        // failing to find a service.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_NAME, "Atalanta").putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, MAC)).setup();
        // Delivers by hand, with request code 3, the result a mode-choosing screen would return.
        // The chosen duration (selectTime) is passed through from the caller.
        main.get().onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("selectMode", "liveMode")
                .putExtra("selectActivity", app.getString(R.string.running)).putExtra("selectTime", selectTime));
        return main;
    }

    /** The device's data frame: heart 3, oxygen 2, temperature (°C) 2, battery 2, breathing 2 + 2. */
    static void frame(Application app, String heart, String temp, String battery) {
        // With heart "120", temp "37" and battery "80", the extra is "*1209837802020#". That is
        // heart 120, oxygen 98, temperature 37, battery 80 and breathing 20 and 20.
        app.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)
                .putExtra(BluetoothLeService.EXTRA_DATA, "*" + heart + "98" + temp + battery + "2020#"));
        // The broadcast reaches receivers only when the main looper runs, so the frame is
        // processed before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SettingActivity openSettings(Activity from) {
        from.findViewById(R.id.setting).performClick();
        // Building from the intent MainActivity actually started gives SettingActivity the same
        // extras as in the app.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void unitSystemChosenInSettingsIsShownByMainAndProfile() {
        ActivityController<MainActivity> main = startMain(app, "10");
        openSettings(main.get()).findViewById(R.id.system_europa).performClick();
        // The choice is expected in preferences as soon as the radio button is clicked, with no
        // save step.
        assertEquals("system_europa", prefs.getString("unit_system", ""));
        // Pausing and resuming lets MainActivity read the unit again before the next frame
        // arrives.
        main.pause().resume();
        frame(app, "120", "37", "80");
        // Selecting the temperature panel makes it the subject of the current message checked
        // below.
        main.get().findViewById(R.id.body_temperature_lyt).performClick();
        assertEquals("37°C", text(main.get(), R.id.body_temp_value));
        assertEquals(app.getString(R.string.cur_body_temp, "37", "°C"), text(main.get(), R.id.current_msg));
        main.get().findViewById(R.id.profile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("60 kg", text(profile, R.id.weight));

        SettingActivity settings = openSettings(main.get());
        assertTrue(((RadioButton) settings.findViewById(R.id.system_europa)).isChecked());
        settings.findViewById(R.id.system_america).performClick();
        assertEquals("system_america", prefs.getString("unit_system", ""));
        main.pause().resume();
        frame(app, "120", "37", "80");
        main.get().findViewById(R.id.body_temperature_lyt).performClick();
        // 37 °C × 9/5 + 32 = 98.6 °F, which is shown rounded as 99.
        assertEquals("99°F", text(main.get(), R.id.body_temp_value));
        assertEquals(app.getString(R.string.cur_body_temp, "99", "°F"), text(main.get(), R.id.current_msg));
        main.get().findViewById(R.id.profile).performClick();
        profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // 60 kg is about 132.3 lbs, shown as 132.
        assertEquals("132 lbs", text(profile, R.id.weight));
    }

    private BluetoothDevice bondedDevice() {
        // Permissions, the BLE feature, an enabled adapter and a bonded device listed by the
        // adapter are all set. The scan screen needs these before it looks at bonded devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    private Intent startedByScan() {
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // Returns null when setup started nothing, which is the outcome expected once auto-connect
        // is off.
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void automaticPairingSwitchDecidesWhetherScanReconnects() {
        bondedDevice();
        // Preferences hold no "isAutoConnect" key here, yet the stored address alone is enough for
        // the scan screen to open MainActivity.
        assertEquals(MainActivity.class.getName(), startedByScan().getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.automatic_pairing).performClick();
        // The default of true means a missing key fails the check, so the switch must have written
        // false.
        assertFalse(prefs.getBoolean("isAutoConnect", true));
        // Turning pairing off is expected also to clear the stored address, which is why the next
        // scan starts nothing.
        assertEquals("", prefs.getString("macAdressAutoConnect", null));
        assertNull(startedByScan());

        // A fresh SettingActivity must read the switch state back from preferences, and it shows
        // unchecked after the earlier click.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton pairing = (SwitchButton) settings.findViewById(R.id.automatic_pairing);
        assertFalse(pairing.isChecked());
        pairing.performClick();
        assertTrue(prefs.getBoolean("isAutoConnect", false));
    }

    @Test
    public void forgetAndResetUnbondTheDeviceAndClearWhatTheyKeep() {
        BluetoothDevice device = bondedDevice();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Atalanta", text(settings, R.id.name_device));
        // The row click opens a confirmation, and the second click on its forget button carries
        // the action out.
        settings.findViewById(R.id.forget_device).performClick();
        settings.findViewById(R.id.forget).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        // Concatenating the two values makes one assertion require both to be empty; a missing key
        // would give "null" text.
        assertEquals("", prefs.getString("macAdressAutoConnect", null) + prefs.getString("nameBluetooth", null));
        assertEquals(ScanDeviceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // Forget left the device unbonded and the address cleared, so both are restored. Both
        // alerts are turned off so that reset has something to restore.
        device = bondedDevice();
        prefs.edit().putString("macAdressAutoConnect", MAC).putBoolean("isShowHeartAlert", false).putBoolean("isShowTimerAlert", false).commit();
        // A stored activity for user "1" that reset is expected to delete.
        new DB_tool(app).saveActivity("running", 30, "1");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.reset_device).performClick();
        settings.findViewById(R.id.reset).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        // The date range is wide enough to match any stored record, so a size of 0 means the table
        // was emptied for this user.
        assertEquals(0, new DB_tool(app).readActivity("2000-01-01 00:00:00", "2100-01-01 00:00:00", "all", "1").size());
        assertEquals("", prefs.getString("macAdressAutoConnect", null));
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Reset is expected to switch both alerts back on, as a new NotificationActivity shows
        // them checked.
        assertTrue(((SwitchButton) notifications.findViewById(R.id.chk_heart)).isChecked());
        assertTrue(((SwitchButton) notifications.findViewById(R.id.elapsed_timer)).isChecked());
    }
}
