/*
 * Tests HistoryActivity's three pages against a local WebServer and DB_tool rows. Helpers find the
 * fragment in fragment_container and read its views, chart points or texts. showAndOpenFirstRow
 * picks an activity on History_one's wheel, waits for History_two's list to fill from its
 * background request, and opens the first row into History_three. One test checks the server data
 * and the measure switch, one checks the local fallback and the user and activity filters, and one
 * checks that a page broadcast creates exactly one fragment.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.addapp.pickers.widget.WheelListView;
import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.DB_tool;
import lorrevan.com.bodymecanix.ui.fragments.History_three;
import lorrevan.com.bodymecanix.ui.fragments.History_two;
import server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Runs after every test, so a server started by one test does not serve the next.
     */
    @After
    public void stopServer() {
        WebServer.stop();
    }

    /** Idles the main looper until the condition holds, for up to 10 s (AsyncTask answers). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. A timeout leaves the loop silently, so the
        // caller's assert reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs what the final answer posted, even when the condition held on the first
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(HistoryActivity activity) {
        // The fragment currently in fragment_container, that is, the page on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static LineChart chart(HistoryActivity activity) {
        return (LineChart) page(activity).getView().findViewById(R.id.chart);
    }

    private static List<Float> ys(HistoryActivity activity) {
        List<Float> ys = new ArrayList<>();
        LineChart chart = chart(activity);
        // With no data yet the result is an empty list rather than a NullPointerException, so
        // waitUntil can poll before the chart is filled.
        if (chart.getData() != null)
            for (Entry e : chart.getData().getDataSetByIndex(0).getValues()) ys.add(e.getY());
        return ys;
    }

    private static String text(HistoryActivity activity, int id) {
        return ((TextView) page(activity).getView().findViewById(id)).getText().toString();
    }

    /** Shows the activity picked on History_one's wheel, then opens row 0 of History_two. */
    private static void showAndOpenFirstRow(HistoryActivity activity, int activityIndex, int expectedRows) throws Exception {
        ((WheelListView) activity.findViewById(R.id.wheelview_activity)).setSelectedIndex(activityIndex);
        activity.findViewById(R.id.show).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof History_two);
        final ListView list = (ListView) page(activity).getView().findViewById(R.id.listview);
        // With zero expected rows, the wait returns at once if the list starts empty, and no row
        // is opened.
        waitUntil(() -> list.getAdapter().getCount() == expectedRows);
        assertEquals(expectedRows, list.getAdapter().getCount());
        if (expectedRows > 0) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page(activity) instanceof History_three);
        }
    }

    private static void back(HistoryActivity activity) {
        // Uses the back button inside the page, not the system back key.
        page(activity).getView().findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsTheServerWorkoutsAndShowsEachMeasureOfOne() throws Exception {
        WebServer.start(null);
        Context context = RuntimeEnvironment.getApplication();
        // id_user "1" is the user whose server rows this test expects.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("id_user", "1").commit();
        // A local workout of today: the server's rows of the last 7 days replace it.
        new DB_tool(context).saveActivity("swimming", 5, "1");

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Wheel index 0 with two expected rows: the server's rows, not the local swimming one.
        showAndOpenFirstRow(activity, 0, 2);
        // The newest server workout (yesterday 18:00, running, 30 min) was opened.
        assertEquals(LocalDate.now().minusDays(1) + " 18:00:00", text(activity, R.id.date_select));
        assertEquals(context.getString(R.string.running), text(activity, R.id.activity_select));
        assertEquals("30min", text(activity, R.id.duration));

        // The chart fills later than the texts, so the test waits for all seven points.
        waitUntil(() -> ys(activity).size() == 7);
        assertEquals(List.of(117f, 110f, 103f, 121f, 114f, 107f, 100f), ys(activity));

        page(activity).getView().findViewById(R.id.ic_calories).performClick();
        assertEquals(context.getString(R.string.calories_burned), text(activity, R.id.title));
        assertEquals(List.of(72f, 60f, 48f, 36f, 24f, 12f, 0f), ys(activity));
        // The calories axis is pinned to 0..600, well above the data's maximum of 72.
        assertEquals(600f, chart(activity).getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(0f, chart(activity).getAxisLeft().getAxisMinimum(), 0f);
        LineDataSet set = chart(activity).getData().getDataSetByIndex(0);
        assertEquals(context.getResources().getColor(R.color.grdt42), (int) set.getColor(0));
        // 72+60+48+36+24+12+0 = 252, and 252 / 7 = 36 is the middle value shown; min and max print
        // with one decimal, the average without.
        assertEquals("0.0 36 72.0", text(activity, R.id.min_val) + " " + text(activity, R.id.avg_val) + " " + text(activity, R.id.max_val));

        page(activity).getView().findViewById(R.id.ic_temp).performClick();
        assertEquals(context.getString(R.string.body_temperature), text(activity, R.id.title));
        assertEquals(List.of(36.7f, 36.6f, 37.0f, 36.9f, 36.8f, 36.7f, 36.6f), ys(activity));
        // For temperature the axis is pinned to 32..42.
        assertEquals(42f, chart(activity).getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(32f, chart(activity).getAxisLeft().getAxisMinimum(), 0f);
        set = chart(activity).getData().getDataSetByIndex(0);
        assertEquals(context.getResources().getColor(R.color.grdt52), (int) set.getColor(0));
        // The seven temperatures sum to 257.3, and 257.3 / 7 = 36.757..., which the avg text shows
        // rounded to 36.8.
        assertEquals("36.6 36.8 37.0", text(activity, R.id.min_val) + " " + text(activity, R.id.avg_val) + " " + text(activity, R.id.max_val));
    }

    @Test
    public void withNoServerRowsTheListAndMeasuresComeFromDbToolAndFollowTheFilter() throws Exception {
        WebServer.start(null);
        Context context = RuntimeEnvironment.getApplication();
        // User 3 has no workouts or readings on the server, so the local ones stay on screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("id_user", "3").commit();
        DB_tool db = new DB_tool(context);
        db.saveActivity("cycling", 30, "3");
        // Two readings for user 3; the chart expects their first fields, 80 then 72, with the
        // later-saved reading first.
        db.saveParameter("72.0v15.0v98.0v37.0v120.0", "3");
        db.saveParameter("80.0v17.0v97.0v37.5v130.0", "3");
        // A cycling row of user 2 that must not appear for user 3.
        db.saveActivity("cycling", 20, "2");

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        showAndOpenFirstRow(activity, 1, 0); // running: no row
        back(activity);
        showAndOpenFirstRow(activity, 3, 1); // cycling: user 3's row only
        assertEquals(context.getString(R.string.cycling), text(activity, R.id.activity_select));
        assertEquals(List.of(80f, 72f), ys(activity));

        // Back goes to History_two with the same choice.
        back(activity);
        assertTrue(page(activity) instanceof History_two);
        assertEquals(context.getString(R.string.cycling), text(activity, R.id.activity_choose));
    }

    @Test
    public void onePageBroadcastOpensThePageOnce() {
        // Callbacks are registered after setup, so only fragments created by the broadcast are
        // counted.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final int[] created = {0};
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                created[0]++;
            }
        }, false);
        activity.sendBroadcast(new Intent("changeHistoryPage").putExtra("goto", "page_one"));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one creation: a page opened twice for one broadcast would count 2.
        assertEquals(1, created[0]);
    }
}
