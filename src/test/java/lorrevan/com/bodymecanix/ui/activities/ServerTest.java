package lorrevan.com.bodymecanix.ui.activities;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import server.WebServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run against the web server stand-in: started before each test, stopped after. */
abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        WebServer.start(null);
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    /** Idles the main looper until done holds (at most 10 s), for the AsyncTask requests. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s cap; on timeout it returns without failing, so callers
        // must assert the condition themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
