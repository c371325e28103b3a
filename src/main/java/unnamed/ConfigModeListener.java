/*
 * Sets the connect fragment's configuration mode from the single-choice selection and shows the
 * status text that belongs to that mode.
 */
package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment.ConfigMode;
import com.telraria.smarthome.ui.view.SingleChoiceLayout;

public class ConfigModeListener implements SingleChoiceLayout.OnCheckedChangeListener {
	public final ConfigConnectFragment fragment;
	
	public ConfigModeListener(ConfigConnectFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void onCheckedChanged(SingleChoiceLayout singleChoiceLayout, int checkedItemIndex) {
        // Index 1 selects normal mode and 2 soft AP. Any other index leaves configMode as it was,
        // so the text below follows the previous mode.
        switch(checkedItemIndex){
            case 1:
                fragment.configMode = ConfigMode.NORMAL_CONFIG_MODE;
                break;
            case 2:
                fragment.configMode = ConfigMode.SOFT_AP_MODDE;
                break;
        }

        // If configMode matches neither constant (for example it was never set), the status text
        // is left unchanged.
        if(ConfigMode.NORMAL_CONFIG_MODE.equals(fragment.configMode))
            fragment.configResult.setText(R.string.start_config_status);
        else if(ConfigMode.SOFT_AP_MODDE.equals(fragment.configMode))
            fragment.configResult.setText(R.string.start_config_status1);
    }
}
