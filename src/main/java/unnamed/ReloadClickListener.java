/*
 * Dialog button handler for an AllMessageFragment. It shows the fragment's waiting dialog when
 * that dialog exists, then starts a DeviceReloadTask given this listener, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.AllMessageFragment;

public class ReloadClickListener implements DialogInterface.OnClickListener {
    public final AllMessageFragment fragment;

    public ReloadClickListener(AllMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.wait4aWhilefragment != null) {
            fragment.wait4aWhilefragment.show(fragment.getFragmentManager(), "AllMessageFragment");
        }
        new DeviceReloadTask(this).start();
    }
}
