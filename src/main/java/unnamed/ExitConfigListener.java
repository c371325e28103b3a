/*
 * Finishes the activity that hosts the add-device fragment when the dialog's exit button is
 * pressed, which closes the whole host activity rather than only this fragment.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

/**
 * "Exit" of the Wi-Fi-off dialog: leaves the add-device screen.
 */
public class ExitConfigListener implements DialogInterface.OnClickListener {
    public final ConfigStep3Fragment owner;

    public ExitConfigListener(ConfigStep3Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getActivity() returns null once the fragment is detached, so this needs the fragment to
        // still be attached when the dialog is clicked.
        owner.getActivity().finish();
    }
}
