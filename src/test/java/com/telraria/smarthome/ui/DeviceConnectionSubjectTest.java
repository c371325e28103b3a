/*
 * Checks that DeviceConnectionSubject delivers connection changes to its observers on the main
 * looper, whichever thread reports them. Robolectric's paused main looper shows when each callback
 * runs. The observer records every callback together with whether it ran on the main thread. The
 * finally block removes it because the subject sits in a static holder shared with other tests.
 */
package com.telraria.smarthome.ui;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionSubjectTest {

    @Test
    public void stateFromAWorkerThreadReachesObserversOnTheMainThread() throws Exception {
        final List<String> seen = new ArrayList<String>();
        IDeviceConnectionObserver observer = new IDeviceConnectionObserver() {
            @Override
            public void onDeviceConnected() {
                seen.add("connected on main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onDeviceDisconnected() {
                seen.add("disconnected on main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        DeviceConnectionSubject.SingletonHolder.instance.addObserver(observer);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceConnectionSubject.getInstance().notifyDeviceConnectionChanged(
                            DeviceConnectionSubject.ConnectionState.DISCONNECTED);
                }
            });
            worker.start();
            worker.join();
            // The worker's notice is queued to the main looper rather than delivered on the worker
            // thread, so nothing is recorded until the looper is idled.
            assertEquals(0, seen.size());
            shadowOf(Looper.getMainLooper()).idle();

            // No idle follows this call, so the expected list shows that a notice raised on the
            // main thread reaches observers at once, after the queued one.
            DeviceConnectionSubject.getInstance().notifyDeviceConnectionChanged(
                    DeviceConnectionSubject.ConnectionState.CONNECTED);

            assertEquals("[disconnected on main=true, connected on main=true]", seen.toString());
        } finally {
            DeviceConnectionSubject.SingletonHolder.INSTANCE.removeObserver(observer);
        }
    }
}
