/*
 * Wraps one notifyObservers call so a fixed connection state can be handed to a
 * DeviceConnectionSubject by anything that runs a Runnable.
 */
package unnamed;

import com.telraria.smarthome.ui.DeviceConnectionSubject;

public class ConnectionStateNotifier implements Runnable {
    public final DeviceConnectionSubject     subject;
    public final DeviceConnectionSubject.ConnectionState state;

    public ConnectionStateNotifier(DeviceConnectionSubject subject, DeviceConnectionSubject.ConnectionState state) {
        this.subject = subject;
        this.state = state;
    }

    @Override
    public void run() {
        subject.notifyObservers(state);
    }
}
