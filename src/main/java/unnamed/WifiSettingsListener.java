package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;

/**
 * ConfigStep1Fragment's "Turn on Wi-Fi" listener: the same as TurnOnWifiListener.
 */
public class WifiSettingsListener extends TurnOnWifiListener {

    public WifiSettingsListener(ConfigStep1Fragment owner) {
        super(owner);
    }
}
