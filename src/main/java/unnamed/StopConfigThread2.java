/*
 * Reuses StopConfigThread's 1.5-second wait and its single message, aimed at
 * ConfigConnectFragment's handler with that fragment's own SET_BUTTON_CLICKABLE code.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * ConfigConnectFragment's StopConfigThread: waits, then sends SET_BUTTON_CLICKABLE.
 */
public class StopConfigThread2 extends StopConfigThread {

    public StopConfigThread2(ConfigConnectFragment fragment) {
        super(fragment.handler, ConfigConnectFragment.SET_BUTTON_CLICKABLE);
    }
}
