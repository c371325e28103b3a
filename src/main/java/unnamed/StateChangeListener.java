package unnamed;

import java.util.EventListener;

/**
 * Callbacks for start, stop and change, each given the Event that caused it.
 */
public interface StateChangeListener extends EventListener {
    void onStarted(Event event);

    void onStopped(Event event);

    void onChanged(Event event);
}
