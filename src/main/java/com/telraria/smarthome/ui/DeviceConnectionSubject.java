/*
 * Keeps one process-wide list of connection observers and passes a CONNECTED or DISCONNECTED state
 * to each of them. notifyDeviceConnectionChanged calls notifyObservers at once when it runs on the
 * main thread. From any other thread it instead posts a ConnectionStateNotifier, holding this
 * subject and the state, to the main handler. The instance is reached only through getInstance,
 * because the constructor is private.
 */
package com.telraria.smarthome.ui;

import android.os.Looper;

import com.telraria.smarthome.app.MainHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConnectionStateNotifier;

/**
 * Process-wide subject for the device connection state. Observers are called directly when
 * notified on the main thread, and through the main handler otherwise.
 */
public class DeviceConnectionSubject {

    public enum ConnectionState {CONNECTED, DISCONNECTED}

    /**
     * Copy-on-write, so the loop in notifyObservers walks a snapshot. An observer that adds or
     * removes observers from inside its callback does not disturb the running loop.
     */
    private final List<IDeviceConnectionObserver> observerList = new CopyOnWriteArrayList<IDeviceConnectionObserver>();

    public static DeviceConnectionSubject getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceConnectionSubject() {
    }

    public void addObserver(IDeviceConnectionObserver observer) {
        // Null and an observer already in the list are ignored, so one notification calls each
        // registered observer once.
        if (observer != null && !observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void removeObserver(IDeviceConnectionObserver observer) {
        observerList.remove(observer);
    }

    public void notifyDeviceConnectionChanged(ConnectionState state) {
        // Comparing the main looper with this thread's looper tells whether the caller is on the
        // main thread. A background thread without a looper gets null here, so it takes the
        // posting branch.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            notifyObservers(state);
        } else {
            MainHandler.getInstance().post(new ConnectionStateNotifier(this, state));
        }
    }

    public void notifyObservers(ConnectionState state) {
        for (IDeviceConnectionObserver observer : observerList) {
            // Any state other than CONNECTED is treated as a disconnect; the enum has only these
            // two values.
            if (state == ConnectionState.CONNECTED) {
                observer.onDeviceConnected();
            } else {
                observer.onDeviceDisconnected();
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is built when the holder class is first used, which is the first
     * getInstance call. The field named instance refers to the same object.
     */
    public static class SingletonHolder {
        public static final DeviceConnectionSubject INSTANCE = new DeviceConnectionSubject();
        public static final DeviceConnectionSubject instance = INSTANCE;
    }
}
