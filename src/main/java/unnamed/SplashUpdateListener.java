/*
 * Turns splash-screen update events into dialog and progress changes. Each state adds to the
 * activity's static progress total, and the dialog closes when loading finishes or the app is
 * already updated.
 */
package unnamed;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.IUpdateListener;
import com.telraria.smarthome.ui.activity.SplashActivity;

public class SplashUpdateListener implements IUpdateListener {
	public final SplashActivity activity;

	public SplashUpdateListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized void update(int state, String message) {
		// 显示提示框
		if (state == 0) {
			activity.dialog.show(activity.getSupportFragmentManager(),
					"SplashActivity");
		}
		// States 2, 3 and 4 add 25, 25 and 50, so one of each reaches exactly 100.
		if (state == 2) {
			SplashActivity.progress += 25;
		}
		if (state == 3) {
			SplashActivity.progress += 25;
		}
		if (state == 4) {
			SplashActivity.progress += 50;
		}
		// A state of 1 dismisses the dialog at once, whatever the progress.
		if (state == 1 || SplashActivity.progress == 100
				|| activity.isupdated()) {
			activity.dialog.dismiss();
		}
		Log.i("SplashActivity", "=========== progress = "
				+ SplashActivity.progress + "============ ");

	}

}
