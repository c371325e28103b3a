package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * OK of the "unknown SSID" note (API 27+, the SSID needs location): opens the location settings.
 */
public class UnknownSsidDialogListener implements DialogInterface.OnClickListener {
    public final ConfigConnectFragment owner;

    public UnknownSsidDialogListener(ConfigConnectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
