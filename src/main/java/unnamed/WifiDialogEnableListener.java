package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * ConfigConnectFragment's "Turn on Wi-Fi" listener: the same as TurnOnWifiListener.
 */
public class WifiDialogEnableListener extends TurnOnWifiListener {

    public WifiDialogEnableListener(ConfigConnectFragment owner) {
        super(owner);
    }
}
