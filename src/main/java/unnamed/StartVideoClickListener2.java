/*
 * Start-video button handler that shows the progress bar, enables the stop button, disables the
 * start button and asks the activity's handler to begin playback.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

public class StartVideoClickListener2 implements View.OnClickListener {
	public final DoorViewVideoPlayActivity activity;

	public StartVideoClickListener2(DoorViewVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.videoPlayProgressBar.setVisibility(View.VISIBLE);
		activity.mIvStopVideo.setEnabled(true);
		// Disabling start until stop is available keeps a second start request from being sent.
		activity.mIvStartVideo.setEnabled(false);
		// Message.obtain with the handler sets the target, so the START message goes to the
		// activity's mHandler.
		Message msg = Message.obtain(activity.mHandler, DoorViewVideoPlayActivity.START);
		activity.mHandler.sendMessage(msg);
	}			
}
