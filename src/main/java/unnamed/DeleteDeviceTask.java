/*
 * Progress-dialog task that removes a device. In the background it deletes all messages for the
 * device, handing the manager this task and the first device holder, and then removes the device
 * from the app context. Once that finishes, it cancels the dialog and navigates back.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.ui.view.ProgressBarDailog;

public class DeleteDeviceTask extends ProgressBarDailog.TaskProgress {

	public final DeleteMessageConfirmListener outer;
	public final MessageListManager manager;
	public final DialogInterface dialog;
	
	public DeleteDeviceTask(DeleteMessageConfirmListener outer, MessageListManager manager, DialogInterface dialog) {
		this.outer = outer;
		this.manager = manager;
		this.dialog = dialog;
	}
	
	@Override
	public void doInBackground() {
		manager.deleteAllMessages(outer.deviceHolder[0], this);
		AppContext.mAppContext.removeDevice(outer.owner.mContext, outer.device);
	}

	@Override
	public void onPostExecute() {
		dialog.cancel();
		outer.owner.mContext.onBackPressed();
	}

}
