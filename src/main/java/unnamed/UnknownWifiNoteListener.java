package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;

/**
 * OK of the "unknown SSID" note (API 27+, the SSID needs location): opens the location settings.
 */
public class UnknownWifiNoteListener implements DialogInterface.OnClickListener {
    public final ConfigStep1Fragment owner;

    public UnknownWifiNoteListener(ConfigStep1Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
