/*
 * Runs on its own thread. It clears the global soft-AP flag and reads the current Wi-Fi
 * connection. When there is no connection, or the phone is on an SSID other than the remembered
 * one, it keeps connecting to the remembered network with the password typed in the field until an
 * attempt succeeds or the attempts run out.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * ConfigConnectFragment's SoftApReconnectThread: after a cancel in soft-AP mode, goes back to the
 * home Wi-Fi when the phone is still on another network.
 */
public class SoftApCloseThread extends Thread {
    public final ConfigConnectFragment fragment;

    public SoftApCloseThread(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        super.run();
        AppContext.softApConfiguringFlag = false;
        WifiManager wifiManager = (WifiManager) fragment.mContext.getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // With an empty comparedSSID the retry loop runs only when wifiInfo is null.
        if (wifiInfo == null || (!fragment.comparedSSID.equals("") && !fragment.comparedSSID.equals(wifiInfo.getSSID()))) {
            // The do-while runs with counts 0 through 20, so it makes at most 21 connection
            // attempts before the thread ends without success.
            int timeoutCnt = 0;
            do {
                if (fragment.connect_specific_SSID(fragment.comparedSSID, fragment.comparedBSSID, fragment.wifiSecurity,
                        fragment.mEtPassword.getText().toString(), 15, false, 0)) {
                    // A successful connection ends the thread at once, and the remaining attempts
                    // are skipped.
                    return;
                }
                Log.d("ConfigConnectFragment", "reconnect to home ap failed, continue");
                timeoutCnt++;
            } while (timeoutCnt <= 20);
        }
    }
}
