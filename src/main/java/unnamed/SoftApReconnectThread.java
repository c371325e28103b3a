/*
 * Returns the phone to the home Wi-Fi network after soft AP configuration, on a background thread.
 * It first clears the global configuring flag. Then, if there is no connection info, or the
 * current SSID differs from a non-empty comparedSSID, it calls connect_specific_SSID with the
 * fragment's saved network details. It repeats until a call succeeds, for at most 21 attempts.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

public class SoftApReconnectThread extends Thread {

    public final ConfigStep3Fragment fragment;

    public SoftApReconnectThread(ConfigStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        super.run();
        AppContext.softApConfiguringFlag = false;
        WifiManager wifiManager = (WifiManager) fragment.mContext.getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // With non-null connection info, an empty comparedSSID skips the reconnect entirely.
        if (wifiInfo == null || (!this.fragment.comparedSSID.equals("") && !this.fragment.comparedSSID.equals(wifiInfo.getSSID()))) {
            int timeoutCnt = 0;
            boolean ret;
            do {
                ret = this.fragment.connect_specific_SSID(this.fragment.comparedSSID, this.fragment.comparedBSSID, this.fragment.wifiSecurity, this.fragment.homeWifiPassword, 15, false, 0);
                if (ret) {
                    return;
                }
                String sb = "reconnect to home ap failed, continue";
                Log.d("ConfigStep3Fragment", sb);
                timeoutCnt++;
            } while (timeoutCnt <= 20);
        }
    }
}
