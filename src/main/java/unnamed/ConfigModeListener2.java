/*
 * Handles the connection-mode choice in a SingleChoiceLayout by setting the fragment's configMode
 * and its status text. Ids 1 and 2 pick the soft AP mode and the normal mode. Both of them attach
 * the fragment's startConfig handler to the config button.
 */
package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;
import com.telraria.smarthome.ui.view.SingleChoiceLayout;

public class ConfigModeListener2 implements SingleChoiceLayout.OnCheckedChangeListener {
    public final ConfigConnectFragment fragment;

    public ConfigModeListener2(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(SingleChoiceLayout group, int checkedId) {
        switch (checkedId) {
            case 1:
                fragment.configMode = ConfigConnectFragment.ConfigMode.SOFT_AP_MODDE;
                fragment.mBtnConfig.setOnClickListener(fragment.startConfig);
                break;
            case 2:
                fragment.configMode = ConfigConnectFragment.ConfigMode.NORMAL_CONFIG_MODE;
                fragment.mBtnConfig.setOnClickListener(fragment.startConfig);
                break;
            // Any other id leaves configMode and the button listener as they were.
            default:
                break;
        }

        // This runs for every id, so the text always matches the current mode; if configMode is
        // null, the text stays as it was.
        if (ConfigConnectFragment.ConfigMode.NORMAL_CONFIG_MODE.equals(fragment.configMode)) {
            fragment.configResult.setText(R.string.start_config_status);
        } else if (ConfigConnectFragment.ConfigMode.SOFT_AP_MODDE.equals(fragment.configMode)) {
            fragment.configResult.setText(R.string.start_config_status1);
        }
    }
}
