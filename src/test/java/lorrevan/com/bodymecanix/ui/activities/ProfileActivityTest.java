/*
 * Signs alice in through LoginActivity, opens ProfileActivity and checks that each of its edit
 * pages saves to the test web server and restores stored values. The profile's main view refreshes
 * from the server each time it shows, and that answer writes into the shared preferences; settle
 * and edit wait for every request on AsyncTask's pool and run its answer, so no late answer
 * overwrites the next page's change. The tests also cover an empty stored weight, the main view's
 * network indicator after an edit page replaces it, and the picture path from the picker through
 * ImageCropActivity to the server upload.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import cn.addapp.pickers.widget.WheelListView;
import lorrevan.com.bodymecanix.R;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerTest {

    ProfileActivity activity;
    /**
     * AsyncTask's shared pool; its active count and queue show whether any request of the activity
     * is still running.
     */
    ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

    @Before
    public void signIn() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.login(login, "alice@example.com", "alice1234");
        // id_user appears in preferences only after the login answer, and ProfileActivity needs it
        // to load the profile.
        waitFor(() -> !prefs.getString("id_user", "").isEmpty());
        // As MainActivity's drawer opens it.
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Runs the posted work of the main view's first load before any test reads its texts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    WheelListView wheel(int id) {
        return (WheelListView) activity.findViewById(id);
    }

    /** Waits for the requests in flight and runs their answers, so that none overwrites the preferences later. */
    void settle() throws InterruptedException {
        // Both the running tasks and the queue must be empty, since a queued request has not
        // started yet and would not count as active.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens an edit page from Profile_main, changes it, presses done, waits for the server and for Profile_main's
     * refresh, whose late answer would otherwise overwrite the next page's change in the preferences.
     */
    void edit(int row, Runnable change, String email, String field, String value) throws InterruptedException {
        // Each row opens its own edit page in the same activity; idling makes that page's views
        // findable.
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        change.run();
        activity.findViewById(R.id.done).performClick();
        waitFor(() -> {
            Map<String, String> user = WebServer.current().user(email);
            // lyt_level exists only on the main view, so finding it shows that done has brought
            // the main view back after the server stored the value.
            return user != null && value.equals(user.get(field)) && activity.findViewById(R.id.lyt_level) != null;
        });
        // The main view's refresh is still in flight at this point; settle waits for it and
        // applies its answer.
        settle();
        // Checked again after settling, so a late answer cannot have changed the server's value
        // back.
        assertEquals(value, WebServer.current().user(email).get(field));
    }

    @Test
    public void eachEditPageStoresItsChangeOnTheServer() throws Exception {
        assertEquals("alice", text(R.id.username));
        assertEquals(activity.getString(R.string.female), text(R.id.sex));
        String email = "alice2@example.com";

        // The email is changed first, so every later edit looks the user up under the new address.
        edit(R.id.lyt_email, () -> ((EditText) activity.findViewById(R.id.new_email)).setText(email), email, "email", email);
        // The current password must match the stored one, and the new one is typed twice.
        edit(R.id.lyt_password, () -> {
            ((EditText) activity.findViewById(R.id.current_password)).setText("alice1234");
            ((EditText) activity.findViewById(R.id.new_password)).setText("secret777");
            ((EditText) activity.findViewById(R.id.confirm_password)).setText("secret777");
        }, email, "password", "secret777");
        edit(R.id.lyt_username, () -> ((EditText) activity.findViewById(R.id.new_username)).setText("alicia"),
                email, "username", "alicia");
        edit(R.id.lyt_sex, () -> ((RadioButton) activity.findViewById(R.id.male)).setChecked(true), email, "genre", "male");
        edit(R.id.lyt_age, () -> {
            // Two rows past the current year, month index 2 and day index 19; from alice's 1990
            // this gives 1992-03-20.
            wheel(R.id.wheelview_year).setSelectedIndex(wheel(R.id.wheelview_year).getCurrentPosition() + 2);
            wheel(R.id.wheelview_month).setSelectedIndex(2);
            wheel(R.id.wheelview_day).setSelectedIndex(19);
        }, email, "birthday", "1992-03-20 12:00:00");
        // The default unit system is the American one: pounds, feet and inches.
        edit(R.id.lyt_weight, () -> wheel(R.id.wheelview_weight).setSelectedIndex(154 - 70), email, "weight", "70");
        edit(R.id.lyt_height, () -> {
            // Feet on the first wheel and inches on the third; the server still receives metres,
            // here "1.75".
            wheel(R.id.wheelview_one).setSelectedIndex(4);
            wheel(R.id.wheelview_three).setSelectedIndex(8);
        }, email, "height", "1.75");
        // Index 4 of the level wheel is expected to be stored as "Extreme".
        edit(R.id.lyt_level, () -> wheel(R.id.wheelview_level).setSelectedIndex(4), email, "level", "Extreme");

        // Profile_main refreshes from the server each time it shows: wait for the last answer.
        waitFor(() -> text(R.id.username).equals("alicia") && text(R.id.level).equals("Extreme"));
        assertEquals("alicia", text(R.id.username));
        assertEquals(email, text(R.id.email));
        assertEquals("Extreme", text(R.id.level));
    }

    @Test
    public void editPagesRestoreAndSaveDaysAndHeightsAsPicked() throws Exception {
        String email = "alice@example.com";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Settling first keeps the login load's answer from overwriting the preferences written on
        // the next line.
        settle();
        // An empty height stands for none stored; the birthday uses day 31 to check that the age
        // page restores it.
        prefs.edit().putString("birthday", "1990-01-31 12:00:00").putString("height", "").commit();
        // Done without a change must save the restored birthday back exactly, day 31 included.
        edit(R.id.lyt_age, () -> {}, email, "birthday", "1990-01-31 12:00:00");
        // No height stored yet: the wheels stand on feet and inches, as the default unit system.
        edit(R.id.lyt_height, () -> {
            wheel(R.id.wheelview_one).setSelectedIndex(4);
            wheel(R.id.wheelview_three).setSelectedIndex(8);
        }, email, "height", "1.75");
        // 1 m 5 cm in the metric system, restored and saved in metres.
        prefs.edit().putString("unit_system", "system_europa").putString("height", "1.05").commit();
        // Done without a change must send the restored height back unchanged.
        edit(R.id.lyt_height, () -> {}, email, "height", "1.05");
    }

    @Test
    public void profileMainOpensWithNoWeightStoredAndStopsItsNetworkCheckOnceLeft() throws Exception {
        settle();
        // An empty weight is stored before a fresh ProfileActivity is built, so its main view
        // opens with no weight to show.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("weight", "").commit();
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("alice", text(R.id.username));

        // Once an edit page replaces it, Profile_main's view no longer follows the network.
        View state = activity.findViewById(R.id.state_network);
        activity.findViewById(R.id.lyt_username).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the network and letting two seconds pass would show the indicator if the main
        // view's check still ran.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAsTheAvatar() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 40 by 30 red source makes the crop's size and colour easy to check.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.shoot).performClick();
        // Answering the picker with the file's uri must lead the activity to open the crop screen
        // for the same file path.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(picture.getPath(), crop.getStringExtra("path_file"));
        ImageCropActivity cropActivity = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropActivity.findViewById(R.id.confirm).performClick();
        // The crop screen's own result code and intent are handed back, as the system would after
        // it finishes.
        shadowOf(activity).receiveResult(crop, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        // The upload runs in the background and is stored under user id "1", so the test waits for
        // it.
        waitFor(() -> WebServer.current().image("1") != null);

        byte[] png = WebServer.current().image("1");
        assertNotNull(png);
        Bitmap avatar = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The expected 30 by 30 square equals the source's shorter side, and its centre pixel
        // stays red.
        assertEquals(30, avatar.getWidth());
        assertEquals(30, avatar.getHeight());
        assertEquals(Color.RED, avatar.getPixel(15, 15));
    }
}
