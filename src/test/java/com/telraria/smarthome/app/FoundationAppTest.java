/*
 * Tests two helpers from the app package without starting the app. AppMonitor is a watchdog driven
 * on the main looper, and the tests move Robolectric's simulated clock to decide when it fires.
 * AppEncryptor is checked only through what it returns: its output form, that it gives the same
 * result for the same input, and that decrypt undoes encrypt.
 */
package com.telraria.smarthome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The AppMonitor watchdog and the AppEncryptor key/credential encoding. */
@RunWith(RobolectricTestRunner.class)
public class FoundationAppTest {

    /**
     * Runs every main-looper task that falls due within ms of simulated time, so the monitor's
     * delayed timeout fires without real waiting.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * With a 1000 ms timeout, the first update arms it for t=1000 and the update at t=600 moves
     * that to t=1600. At t=1200 nothing has fired; by t=1600 it has fired once and is stopped, and
     * the 5000 ms after that show it does not re-arm itself.
     */
    @Test
    public void monitorFiresOnceAfterTimeoutAndUpdateRearmsIt() {
        AtomicInteger fired = new AtomicInteger();
        AppMonitor monitor = new AppMonitor(1000);
        monitor.setOnTimeOutListener(fired::incrementAndGet);
        monitor.update();
        advance(600);
        monitor.update();           // re-armed: counts from here
        advance(600);
        assertEquals(0, fired.get());
        assertFalse(monitor.isStoped());
        advance(400);
        assertEquals(1, fired.get());
        assertTrue(monitor.isStoped());
        advance(5000);
        assertEquals(1, fired.get());

        // Clears the stopped flag and arms it again, then cancels the pending timeout. The flag
        // stays false because no timeout ran.
        monitor.setStopedFalse();
        monitor.update();
        monitor.removeCallbacks();  // cancelled: never fires
        advance(5000);
        assertEquals(1, fired.get());
        assertFalse(monitor.isStoped());
    }

    @Test
    public void encryptorRoundTripsAndKeepsEmptyEmpty() {
        String time = "1765970000";
        String key = AppEncryptor.encrypt(time);
        // Thirty-two uppercase hex digits, the same each time for the same input; a change of one
        // digit gives a different key.
        assertTrue(key.matches("[0-9A-F]{32}"));
        assertEquals(key, AppEncryptor.encrypt(time));
        assertNotEquals(key, AppEncryptor.encrypt("1765970001"));
        assertEquals(time, AppEncryptor.decrypt(key));
        assertEquals("mqtt-user", AppEncryptor.decrypt(AppEncryptor.encrypt("mqtt-user")));
        assertEquals("", AppEncryptor.decrypt(""));
    }
}
