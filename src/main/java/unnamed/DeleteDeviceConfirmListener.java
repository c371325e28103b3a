/*
 * On the confirm button, reads the client id at the clicked position, asks the server on a new
 * thread to remove that client's share of the device, then posts back to the main thread to update
 * the list and show the result. The id is captured before the thread starts, so the client removed
 * is the one that was shown when the user confirmed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

/**
 * Removes the chosen shared client from the device on the server; on success it leaves the list.
 * The result is shown as a toast.
 */
public class DeleteDeviceConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteDeviceClickListener owner;

    public DeleteDeviceConfirmListener(DeleteDeviceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final DeviceFragment.SharedClientsAdapter adapter = owner.owner;
        final DeviceFragment fragment = adapter.deviceFragment;
        // Read on the UI thread before the network call; owner.position indexes the adapter's
        // clients list at click time.
        final String clientId = adapter.clients.get(owner.position);
        new Thread() {
            @Override
            public void run() {
                // A blocking network call, so it runs off the main thread; 0 means success and any
                // other value is shown as a failure.
                final int result = APIMasterClient.deleteSharedClient(fragment.deviceId, clientId);
                // Adapter changes and toasts must happen on the main thread, hence the post
                // through MainHandler.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // Removes by value, not by position, so the right entry is found even
                            // if the list shifted during the request.
                            adapter.clients.remove(clientId);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(fragment.mContext, R.string.operation_successful, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(fragment.mContext, R.string.operation_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }
}
