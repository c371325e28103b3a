/*
 * Runnable whose constructor drops the given SettingsFragment and whose run does nothing.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.SettingsFragment;

public class SettingsNoopRunnable implements Runnable {
    public SettingsNoopRunnable(SettingsFragment fragment) {
    }

    public void run() {
    }
}
