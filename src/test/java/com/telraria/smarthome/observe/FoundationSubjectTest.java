/*
 * Checks that DataBaseChangedSubject's getInstance and each of its holder fields give one object,
 * and the same for StateMessageReceivedSubject. It then shows that a change notified from a worker
 * thread is posted to the main looper and delivered only when that looper idles. A change notified
 * on the main thread reaches the observer before the call returns.
 */
package com.telraria.smarthome.observe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * One database-change subject under every name, delivering on the main thread. A plain
 * Application: the app's start-up loads the device list on a worker and posts DEVICE/UPDATE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationSubjectTest {

    @Test
    public void everyNameIsOneSubjectAndWorkerNotificationsReachTheMainThread() throws Exception {
        DataBaseChangedSubject subject = DataBaseChangedSubject.getInstance();
        // Every holder field must be the same object, so observers added under any name see every
        // notification.
        assertSame(subject, DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance);
        assertSame(subject, DataBaseChangedSubject.SingletonHolder.INSTANCE);
        assertSame(subject, DataBaseChangedSubject.SingletonHolder.instance);
        assertSame(StateMessageReceivedSubject.getInstance(), StateMessageReceivedSubject.SingletonHolder.INSTANCE);

        List<String> seen = new ArrayList<>();
        // Each entry records table, action and whether the observer ran on the main looper, so the
        // final string shows both order and thread.
        IDataBaseObserver observer = (table, action) ->
                seen.add(table + "/" + action + "/" + (Looper.myLooper() == Looper.getMainLooper()));
        subject.addObserver(observer);
        try {
            Thread worker = new Thread(() -> subject.notifyObserversDataBaseChanged(
                    IDataBaseObserver.DataBaseTable.MESSAGE, IDataBaseObserver.Action.INSERT));
            worker.start();
            worker.join();
            // join guarantees the worker has finished, so an empty list proves the notification
            // was posted, not delivered.
            assertEquals(0, seen.size());              // posted, not run on the worker
            shadowOf(Looper.getMainLooper()).idle();
            // Called from the test thread, which is Robolectric's main thread; no idle follows, so
            // this one is delivered directly.
            subject.notifyObserversDataBaseChanged(
                    IDataBaseObserver.DataBaseTable.DEVICE, IDataBaseObserver.Action.DELETE);
            assertEquals("[MESSAGE/INSERT/true, DEVICE/DELETE/true]", seen.toString());
        } finally {
            // Removed because the subject is a singleton shared with other tests.
            subject.removeObserver(observer);
        }
    }
}
