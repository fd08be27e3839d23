/*
 * Drives CalibrationActivity's six pages against FakeSensor in three setups: opened with a device
 * address while registration continues, opened from MainActivity's calibration button, and closed
 * early. Every check reads either what reached the device through lastCommand or what the activity
 * started. Each click is followed by idling the main looper, so page-change broadcasts are
 * delivered before the next assert.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lorrevan.com.bodymecanix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

    /**
     * performClick only queues the broadcast's delivery; idling the looper swaps the page, so the
     * next findViewById sees the new one.
     */
    private static void click(CalibrationActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Steps one to six: the device's "A" enables step two's next, step three sends I, "*B" shows the level; done sends E. */
    private static void calibrate(CalibrationActivity activity, FakeSensor sensor, boolean levelShown) {
        // The first next leaves step one; on step two the same id now names a disabled button.
        click(activity, R.id.next);
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        sensor.send("A");
        assertTrue(activity.findViewById(R.id.next).isEnabled());

        click(activity, R.id.next);
        // Half a second of queued work runs before the command is read, letting any delayed write
        // reach the device.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("I", sensor.lastCommand());
        // Three more clicks walk steps three, four and five to step six.
        click(activity, R.id.next);
        click(activity, R.id.next);
        click(activity, R.id.next);

        if (levelShown) {
            // The expected text is this reply's fixed result, put through the same format resource
            // the page uses.
            sensor.send("*B42");
            assertEquals(activity.getString(R.string.steps_calibration_level, "10"),
                    ((TextView) activity.findViewById(R.id.level)).getText().toString());
        }
        click(activity, R.id.done);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("E", sensor.lastCommand());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calibrationTalksWithTheSensorStepByStepAndGoesOnToTheWorkoutMode() {
        // Setting continuRegister to true is the only setup difference from the main-menu test,
        // and here the activity goes on to ModeActivity with the same address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("continuRegister", true).commit();
        FakeSensor sensor = new FakeSensor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibrationActivity.class)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, FakeSensor.ADDRESS);
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        sensor.connect();
        // Right after connecting, the first command written is "C".
        assertEquals("C", sensor.lastCommand());

        calibrate(activity, sensor, true);
        Intent mode = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModeActivity.class.getName(), mode.getComponent().getClassName());
        assertEquals(FakeSensor.ADDRESS, mode.getStringExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void fromTheMainMenuCalibrationRunsOverMainsConnectionAndOnlyClosesAtTheEnd() {
        FakeSensor sensor = new FakeSensor();
        // The connection is made through MainActivity; CalibrationActivity is built from the
        // intent MainActivity started, and no level reply is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, FakeSensor.ADDRESS)
                .putExtra(ScanDeviceActivity.EXTRA_DEVICE_NAME, FakeSensor.NAME)).setup().get();
        sensor.connect();
        main.findViewById(R.id.calibration).performClick();
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("C", sensor.lastCommand());

        calibrate(activity, sensor, false);
        // Here, finishing starts no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closedCalibrationLetsGoOfTheServiceAndSendsNoMore() {
        FakeSensor sensor = new FakeSensor();
        ActivityController<CalibrationActivity> controller = Robolectric.buildActivity(CalibrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalibrationActivity.class)
                        .putExtra(ScanDeviceActivity.EXTRA_DEVICE_ADDRESS, FakeSensor.ADDRESS)).setup();
        sensor.connect();
        // Pausing, stopping and destroying must unbind the service, leaving no bound connections.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // A "sendMsg" preference written after close must not be sent: the last command stays the
        // "C" from connecting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sendMsg", "M").commit();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("C", sensor.lastCommand());
    }
}
