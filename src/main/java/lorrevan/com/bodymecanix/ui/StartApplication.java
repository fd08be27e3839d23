/*
 * Sets up the CustomActivityOnCrash library when the process starts, so crashes are handled by
 * that library's error screen. The attached listener only writes info logs when that screen opens,
 * restarts the app or closes it.
 */
package lorrevan.com.bodymecanix.ui;

import android.app.Application;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

public class StartApplication extends Application {
    private static final String TAG = "SampleCrashingApp";

    @Override
    public void onCreate() {
        super.onCreate();

        // The builder is applied with default settings and CustomEventListener below attached.
        CaocConfig.Builder.create()
                .eventListener(new CustomEventListener())
                .apply();
    }

    /**
     * Static nested, so it holds no reference to the Application; each callback only logs.
     */
    private static class CustomEventListener implements CustomActivityOnCrash.EventListener {
        @Override
        public void onLaunchErrorActivity() {
            Log.i("Atalanta", "onLaunchErrorActivity()");
        }

        @Override
        public void onRestartAppFromErrorActivity() {
            Log.i("Atalanta", "onRestartAppFromErrorActivity()");
        }

        @Override
        public void onCloseAppFromErrorActivity() {
            Log.i("Atalanta", "onCloseAppFromErrorActivity()");
        }
    }
}
