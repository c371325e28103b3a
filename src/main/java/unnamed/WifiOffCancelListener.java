/*
 * Dialog click handler bound to a ConfigStep1Fragment: whichever button it is attached to, and
 * whatever the which value, it finishes the fragment's activity.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;

/**
 * "Exit" of the Wi-Fi-off dialog: leaves the add-device screen.
 */
public class WifiOffCancelListener implements DialogInterface.OnClickListener {
    public final ConfigStep1Fragment owner;

    public WifiOffCancelListener(ConfigStep1Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getActivity() is null once the fragment is detached, so the click must arrive while the
        // fragment is still attached.
        owner.getActivity().finish();
    }
}
