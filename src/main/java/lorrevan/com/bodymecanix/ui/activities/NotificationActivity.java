/*
 * Shows five notification switches, each kept in step with a boolean key in the default shared
 * preferences. At creation, each key is read with a default of true, and only switches whose key
 * is stored as false are unchecked. The code never checks a switch, so an enabled key leaves the
 * switch as the layout defines it. After applying a light font to five labels, onCreate attaches
 * click listeners that write each switch's current state back under the same key and commit it at
 * once.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import lorrevan.com.bodymecanix.R;

public class NotificationActivity extends AppCompatActivity {
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);

        mContext = this;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();

        // The shared toolbar layout is reused here by setting its title text and hiding its
        // right-hand control.
        TextView txtTitleToolbar = (TextView) findViewById(R.id.title_toolbar);
        txtTitleToolbar.setText("Notifications");

        // INVISIBLE, rather than GONE, keeps the control's space, so the title does not shift.
        findViewById(R.id.top_right).setVisibility(View.INVISIBLE);

        // The back control just closes the screen; changes are already committed on each click, so
        // nothing is saved here.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With a default of true, a key that was never written counts as enabled; only a stored
        // false unchecks the switch.
        if (!mPrefs.getBoolean("isShowTimerAlert", true)) {
            SwitchButton s = (SwitchButton) findViewById(R.id.elapsed_timer);
            s.setChecked(false);
        }

        // The key spelling "isShowBreathningAlert" must match the listener below exactly, or reads
        // and writes would use different keys.
        if (!mPrefs.getBoolean("isShowBreathningAlert", true)) {
            SwitchButton s = (SwitchButton) findViewById(R.id.breathing_target);
            s.setChecked(false);
        }

        if (!mPrefs.getBoolean("isShowBatteryAlert", true)) {
            SwitchButton s = (SwitchButton) findViewById(R.id.battery);
            s.setChecked(false);
        }

        if (!mPrefs.getBoolean("isShowTempAlert", true)) {
            SwitchButton s = (SwitchButton) findViewById(R.id.chk_temp);
            s.setChecked(false);
        }

        if (!mPrefs.getBoolean("isShowHeartAlert", true)) {
            SwitchButton s = (SwitchButton) findViewById(R.id.chk_heart);
            s.setChecked(false);
        }

        TextView textView = (TextView) findViewById(R.id.text);
        // The path is relative to the assets folder, and createFromAsset throws if the file is
        // missing. Each of the five labels loads the same font separately.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));


        TextView textView2 = (TextView) findViewById(R.id.text2);
        textView2.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));

        TextView textView3 = (TextView) findViewById(R.id.text3);
        textView3.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));

        TextView textView4 = (TextView) findViewById(R.id.text4);
        textView4.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));

        TextView textView5 = (TextView) findViewById(R.id.text5);
        textView5.setTypeface(Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf"));

        // The stored value is exactly isChecked() at click time, so the preference matches the
        // switch after each click. The setChecked calls above do not fire onClick, so they write
        // nothing.
        findViewById(R.id.elapsed_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButton s = (SwitchButton) findViewById(R.id.elapsed_timer);

                if (s.isChecked()) {
                    prefsEditor.putBoolean("isShowTimerAlert", true);
                } else {
                    prefsEditor.putBoolean("isShowTimerAlert", false);
                }

                // commit writes synchronously and returns only after the value is saved, so a
                // later read sees the new state.
                prefsEditor.commit();
            }
        });

        // Same pattern as the timer switch, for the breathing switch and its key.
        findViewById(R.id.breathing_target).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButton s = (SwitchButton) findViewById(R.id.breathing_target);

                if (s.isChecked()) {
                    prefsEditor.putBoolean("isShowBreathningAlert", true);
                } else {
                    prefsEditor.putBoolean("isShowBreathningAlert", false);
                }

                prefsEditor.commit();
            }
        });


        // Same pattern for the battery switch and "isShowBatteryAlert".
        findViewById(R.id.battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButton s = (SwitchButton) findViewById(R.id.battery);

                if (s.isChecked()) {
                    prefsEditor.putBoolean("isShowBatteryAlert", true);
                } else {
                    prefsEditor.putBoolean("isShowBatteryAlert", false);
                }

                prefsEditor.commit();
            }
        });

        // Same pattern for the temperature switch and "isShowTempAlert".
        findViewById(R.id.chk_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButton s = (SwitchButton) findViewById(R.id.chk_temp);

                if (s.isChecked()) {
                    prefsEditor.putBoolean("isShowTempAlert", true);
                } else {
                    prefsEditor.putBoolean("isShowTempAlert", false);
                }

                prefsEditor.commit();
            }
        });


        // Same pattern for the heart switch and "isShowHeartAlert".
        findViewById(R.id.chk_heart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButton s = (SwitchButton) findViewById(R.id.chk_heart);

                if (s.isChecked()) {
                    prefsEditor.putBoolean("isShowHeartAlert", true);
                } else {
                    prefsEditor.putBoolean("isShowHeartAlert", false);
                }

                prefsEditor.commit();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
