/*
 * Handles the start button. The checks run in order, and the first one that fails ends the click,
 * so readyConfig is reached only after every check has passed. When Wi-Fi is not in status 2 or 3,
 * a receiver for Wi-Fi state, scan-result and network changes is registered once and the
 * fragment's Wi-Fi pop-up is opened.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * ConfigConnectFragment's WifiConfigClickListener: checks Wi-Fi (on, known SSID, not the device's
 * AP, not 5 GHz, no Chinese SSID), asks when the password is empty, then starts readyConfig.
 */
public class StartConfigClickListener implements View.OnClickListener {
    public final ConfigConnectFragment fragment;

    public StartConfigClickListener(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int iWifiStatus = fragment.SCLib.WifiStatus();
        // Statuses 2 and 3 from SCLib.WifiStatus are the only ones that go on to the SSID checks;
        // any other value takes the pop-up branch.
        if (iWifiStatus != 3 && iWifiStatus != 2) {
            // The flag is set before registering, so repeated clicks never register the same
            // receiver a second time.
            if (!fragment.mReceiverRegistered) {
                fragment.mReceiverRegistered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                fragment.getContext().registerReceiver(fragment.mReceiver, intentFilter);
            }
            // The isAdded check keeps the pop-up from opening when the fragment is no longer
            // attached to an activity.
            if (fragment.isAdded()) {
                fragment.OpenWifiPopUp();
            }
        } else if (fragment.wifiInfo.getSSID().equals("<unknown ssid>")) {
            Toast.makeText(fragment.mContext, R.string.unknown_wifi, Toast.LENGTH_SHORT).show();
        } else if (fragment.wifiInfo.getSSID().equals("\"" + ConfigConnectFragment.DEVICE_SOFT_AP_SSID + "\"")) {
            Toast.makeText(fragment.mContext, R.string.wifi_is_device_AP, Toast.LENGTH_SHORT).show();
        } else if (fragment.is5GWifi) {
            Toast.makeText(fragment.mContext, R.string.not_support_5G_wifi, Toast.LENGTH_SHORT).show();
        } else if (!fragment.checkSSIDChinese()) {
            // An empty password does not block configuration. The dialog's yes button still calls
            // readyConfig, and no only closes the dialog.
            if (StringUtils.isEmpty(fragment.mEtPassword.getText().toString())) {
                Log.d("ConfigConnectFragment", "[CFG]password is null");
                AlertDialog.Builder alertPasswordEmpty = new AlertDialog.Builder(fragment.mContext);
                alertPasswordEmpty.setTitle(R.string.note);
                alertPasswordEmpty.setMessage(R.string.password_empty);
                alertPasswordEmpty.setNegativeButton(R.string.no, null);
                alertPasswordEmpty.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.readyConfig();
                    }
                });
                alertPasswordEmpty.show();
            } else {
                fragment.readyConfig();
            }
        }
    }
}
