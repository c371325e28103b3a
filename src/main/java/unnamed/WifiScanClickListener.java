/*
 * Dialog click handler that turns Wi-Fi on, requests a scan and logs the SSID of each available
 * scan result.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.wifi.ScanResult;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

import java.util.List;

public class WifiScanClickListener implements DialogInterface.OnClickListener {
    public final ConfigSoftAPFragment fragment;

    public WifiScanClickListener(ConfigSoftAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mWifiManager.setWifiEnabled(true);

        fragment.mWifiManager.startScan();
        // startScan only requests a scan, so this list holds the last completed scan's results,
        // which may not reflect the new request yet.
        List<ScanResult> resultList =
                fragment.mWifiManager.getScanResults();

        for (ScanResult scanResult : resultList) {
            Log.e("ConfigSoftAPFragment", scanResult.SSID);
        }
    }
}
