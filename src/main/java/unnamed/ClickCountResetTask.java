/*
 * Runnable that sets the given fragment's click count back to zero each time it runs.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigPrepareFragment;

public class ClickCountResetTask implements Runnable {

	public final ConfigPrepareFragment fragment;
	
	public ClickCountResetTask(ConfigPrepareFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.clickNum = 0;
	}

}
