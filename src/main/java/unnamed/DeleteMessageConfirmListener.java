/*
 * On confirm, takes the device's message manager, counts its messages and opens a progress dialog
 * sized to that count. The dialog runs a DeleteDeviceTask, which receives this listener, the
 * manager and the clicked dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.R;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.ProgressBarDailog;

/**
 * Deletes the device: its messages (pictures kept when deviceHolder[0], the "keep pictures"
 * choice, is set) with a progress dialog, then the device itself (DeleteDeviceTask).
 */
public class DeleteMessageConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceFragment owner;
    public final Deviceinfo device;
    /**
     * An array rather than a boolean, so a value written into it after this listener was built is
     * still seen here; index 0 holds the keep-pictures choice.
     */
    public final boolean[] deviceHolder;

    public DeleteMessageConfirmListener(DeviceFragment owner, Deviceinfo device, boolean[] deviceHolder) {
        this.owner = owner;
        this.device = device;
        this.deviceHolder = deviceHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageListManager manager = MessageListManager.getInstance(device);
        // The total is narrowed to int to serve as the progress maximum; startProgress gets this
        // count and the text to show when done.
        int count = (int) manager.getTotalHMessageCount();
        ProgressBarDailog progress = new ProgressBarDailog(owner.mContext,
                owner.getString(R.string.deleting_message_note), new DeleteDeviceTask(this, manager, dialog));
        progress.startProgress(count, owner.getString(R.string.delete_all_message_finish));
    }
}
