/*
 * Runs a four-page intro carousel with login and register buttons, switching texts, image and page
 * dots in place on one layout. A Handler posts a Runnable that calls slide(true) and reposts
 * itself every five seconds while isRun holds. Touches on the main layout feed a GestureDetector
 * whose swipe callback clears isRun and moves one page back or forward, so any swipe ends
 * auto-play. count is the one page index that both the timer and swipes change through slide().
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.OnSwipeListener;

public class IntroActivity extends AppCompatActivity implements View.OnTouchListener{

    ImageView imageView;
    TextView text1,text2;
    ImageView pin1,pin2,pin3,pin4;
    /**
     * Created on the UI thread in onCreate, so each slide runs there and may touch views directly.
     */
    Handler handler;
    Context mContext;
    Runnable mRunnable;
    /**
     * Current page, kept in 0..3 by slide().
     */
    int count = 0;
    /**
     * Set false by the first swipe and never set true again here, so auto-advance stops for the
     * rest of this activity's life.
     */
    boolean isRun = true;
    private GestureDetector gestureDetector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_intro_one);
        mContext = this;
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        imageView = (ImageView) findViewById(R.id.imageView);
        pin1 = (ImageView) findViewById(R.id.pin1);
        pin2 = (ImageView) findViewById(R.id.pin2);
        pin3 = (ImageView) findViewById(R.id.pin3);
        pin4 = (ImageView) findViewById(R.id.pin4);
        text1.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Bold.ttf"));
        text2.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));
        handler = new Handler();
        // Each run slides forward and schedules itself again, giving one advance every 5000 ms; it
        // reposts only while isRun is true.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(isRun){
                    slide(true);
                    handler.postDelayed(mRunnable, 5000);
                }
            }
        };
        // Starts the loop: the first page stays for five seconds before the first automatic
        // advance.
        handler.postDelayed(mRunnable, 5000);

        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                // Any queued run that still fires sees isRun false, so it neither slides nor
                // reposts.
                isRun = false;
                handler.removeCallbacksAndMessages(mRunnable);
                // A left swipe goes to the previous page and a right swipe to the next; other
                // directions only stop auto-play.
                if (direction == Direction.left){
                    slide(false);
                }
                else if (direction == Direction.right){
                    slide(true);
                }
                return true;
            }
        });

        // Touches anywhere on the main layout go through onTouch to the gesture detector.
        findViewById(R.id.main_layout).setOnTouchListener(this);

        // Login and register open on top without finishing this activity, so going back returns to
        // the intro.
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,LoginActivity.class));
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,RegisterActivity.class));
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true to claim the touch stream; if ACTION_DOWN were not consumed, the
        // later move and up events a swipe needs would not arrive here.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-advance so slide does not run after the activity is destroyed.
        handler.removeCallbacks(mRunnable);
    }

    // Shows the next (true) or previous (false) of the four intro pages
    void slide(boolean slide){
        // Forward adds one and the modulo wraps it: from page 3, 3 + 1 = 4 and 4 % 4 = 0, back to
        // the first page.
        if(slide)
            count = Math.abs(count) + 1;
        else count += 3;

        // Going back adds three pages, so the remainder is the previous page: from 0 it is 3.
        count = count % 4;

        // Each branch sets the title, subtitle and image of one page and selects only the dot with
        // the same index; page 0 shows the logo.
        if(Math.abs(count)==0){
            text1.setText(getString(R.string.intro_text_1));
            text2.setText(getString(R.string.intro_text_12));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_logo_mark));
            pin1.setImageDrawable(getResources().getDrawable(R.drawable.circle_select));
            pin2.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin3.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin4.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
        }
        else if(Math.abs(count)==1){
            text1.setText(getString(R.string.intro_text_21));
            text2.setText(getString(R.string.intro_text_22));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_target_onboard));
            pin1.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin2.setImageDrawable(getResources().getDrawable(R.drawable.circle_select));
            pin3.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin4.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
        }
        else if(Math.abs(count)==2){
            text1.setText(getString(R.string.intro_text_31));
            text2.setText(getString(R.string.intro_text_32));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_onboard));
            pin1.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin2.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin3.setImageDrawable(getResources().getDrawable(R.drawable.circle_select));
            pin4.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
        }
        else if(Math.abs(count)==3){
            text1.setText(getString(R.string.intro_text_41));
            text2.setText(getString(R.string.intro_text_42));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_chart_onboard));
            pin1.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin2.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin3.setImageDrawable(getResources().getDrawable(R.drawable.circle_unselect));
            pin4.setImageDrawable(getResources().getDrawable(R.drawable.circle_select));
        }
    }
}
