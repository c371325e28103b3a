/*
 * Asks the user to confirm deleting the shared client at a given position. A click shows an alert
 * dialog built on the owning fragment's context, and only its OK button acts, by passing this
 * listener and its position to DeleteDeviceConfirmListener.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DeleteDeviceClickListener implements View.OnClickListener {

    public final DeviceFragment.SharedClientsAdapter owner;
    public final int position;

    public DeleteDeviceClickListener(DeviceFragment.SharedClientsAdapter sharedClientsAdapter, int position) {
        owner = sharedClientsAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.deviceFragment.mContext);
        // Cancel has no listener, so it only closes the dialog.
        builder.setTitle(R.string.note).setMessage(R.string.sure_to_delete)
                .setPositiveButton(R.string.ok, new DeleteDeviceConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
