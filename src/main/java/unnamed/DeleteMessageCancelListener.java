package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** Cancel on the delete-device dialog: closes it, nothing is deleted. */
public class DeleteMessageCancelListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;

    public DeleteMessageCancelListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
