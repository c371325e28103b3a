/*
 * Click listener that stops the configuration running in the ConfigStep3Fragment it holds, by
 * calling that fragment's stopConfig.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

public class ConfigStepClickListener implements View.OnClickListener {
	public final ConfigStep3Fragment fragment;

	public ConfigStepClickListener(ConfigStep3Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.stopConfig();
	}
}
