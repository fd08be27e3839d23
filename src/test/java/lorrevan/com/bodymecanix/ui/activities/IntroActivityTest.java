/*
 * Drives IntroActivity under Robolectric with synthetic swipes and button clicks, checking the
 * slide title after each swipe and the activity each button starts. The second test destroys the
 * activity and then moves the main looper clock ten seconds on, to show that nothing changes the
 * title once the activity is gone.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import lorrevan.com.bodymecanix.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Sends a 40 ms down, move and up sequence at a fixed y of 500, with the move at the midpoint.
     * All three events share one down time, so the view reads them as a single gesture. A fromX
     * below toX is a rightward swipe, as in 100 to 700.
     */
    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void swipesChangeTheSlideAndButtonsOpenLoginAndRegister() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.text1);
        View main = activity.findViewById(R.id.main_layout);

        // A rightward swipe shows intro_text_21, and the opposite swipe brings intro_text_1 back.
        swipe(main, 100, 700);
        assertEquals(activity.getString(R.string.intro_text_21), title.getText().toString());
        swipe(main, 700, 100);
        assertEquals(activity.getString(R.string.intro_text_1), title.getText().toString());

        activity.findViewById(R.id.login).performClick();
        // getNextStartedActivity consumes the recorded intent, so the register check reads only
        // the intent its own click started.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        activity.findViewById(R.id.register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
    }

    @Test
    public void aDestroyedIntroNoLongerAdvances() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        TextView title = (TextView) controller.get().findViewById(R.id.text1);
        String shown = title.getText().toString();

        // The title view is still readable after destroy. Ten seconds of virtual time would run
        // any pending timed slide change, so unchanged text means none is left.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(shown, title.getText().toString());
    }
}
