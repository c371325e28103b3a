package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * "Turn on Wi-Fi" of the Wi-Fi-off dialog: switches Wi-Fi on, or opens the Wi-Fi settings where the app may not.
 * WifiDialogEnableListener and WifiSettingsListener are this listener under the names their screens use.
 */
public class TurnOnWifiListener implements DialogInterface.OnClickListener {
    public final Fragment owner;

    public TurnOnWifiListener(Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WifiManager wifiManager = (WifiManager) owner.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.setWifiEnabled(true)) {
            owner.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
