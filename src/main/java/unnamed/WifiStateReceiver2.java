/*
 * Keeps the Wi-Fi configuration fragment in step with the system's Wi-Fi broadcasts. On a Wi-Fi
 * state change for which the fragment's library reports status 1, it resets the SSID label and
 * clears the password field. On a network change to CONNECTED, it reads the current connection,
 * normalizes the SSID, decides whether the band is 5 GHz, parses the saved file for that SSID,
 * fills the form and updates the file. Any other network state posts WIFI_DISCONNECTED to the
 * library's handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

import java.util.List;

public class WifiStateReceiver2 extends BroadcastReceiver {
    public final ConfigConnectFragment fragment;

    public WifiStateReceiver2(ConfigConnectFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ConfigConnectFragment", "[CFG]intent.getAction(): " + intent.getAction());
        switch(intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                Log.d("ConfigConnectFragment", "[CFG]wifi status: " + this.fragment.SCLib.WifiStatus());
                if(this.fragment.SCLib.WifiStatus() == 1)
                {
                    fragment.mTvSSID.setText(R.string.unknown_wifi);
                    fragment.mEtPassword.setText("");
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Message msg;
                // The state text is stored before branching, so the disconnected branch below logs
                // the new state.
                this.fragment.WifiConnectStat = netInfo.getState().toString();
                if(netInfo.getState().equals(NetworkInfo.State.CONNECTED))
                {
                    this.fragment.wifiInfo = this.fragment.mWifiManager.getConnectionInfo();
                    String SSID = this.fragment.wifiInfo.getSSID();
                    Log.i("ConfigConnectFragment", "[CFG]Connected SSID: " + SSID);
                    // A null SSID ends handling here, which leaves the labels and the 5 GHz flag
                    // as they were.
                    if(SSID == null) return;

                    // On API 17 and 18 the SSID may be surrounded by double-quotes
                    if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) {
                        if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
                            SSID = StringHelper.substring(SSID,  1, 1);
                        }
                    }
                    else if (Build.VERSION.SDK_INT >= 19) {
                        // From API 19 on, strip the quotes only when the SSID has them
                        SSID = WifiConfigHelper.unquoted(SSID);
                    }

                    // freq starts at 5000, so on APIs below 21 an SSID that is missing from the
                    // scan results counts as 5 GHz.
                    int freq = 5000;
                    if(android.os.Build.VERSION.SDK_INT < 21) {
                        List<ScanResult> apList = this.fragment.mWifiManager.getScanResults();
                        for(ScanResult sc : apList) {
                            // A scan entry matches either bare or with quotes added, because the
                            // connected SSID may still carry quotes on these API levels.
                            if(sc.SSID.equals(SSID) || StringHelper.create("\"").append(sc.SSID).append("\"").toString().equals(SSID)) {
                                freq = sc.frequency;
                                break;
                            }
                        }
                    }
                    else {
                        freq = this.fragment.wifiInfo.getFrequency();
                    }
                    // The threshold is inclusive: 5000 MHz and above marks the network as 5 GHz,
                    // while 2437 MHz, for example, sets is5GWifi to false.
                    if(freq >= 5000)
                    {
                        this.fragment.is5GWifi = true;
                        Toast.makeText(fragment.mContext, R.string.not_support_5G_wifi, Toast.LENGTH_SHORT).show();
                    }
                    else
                        this.fragment.is5GWifi = false;

                    // Stores the SSID in AppSettings.serverUrl and parses the saved file for it.
                    // The password field then shows AppSettings.token.
                    AppSettings.serverUrl = SSID;
                    this.fragment.fileOps.ParseSsidPasswdFile(SSID);
                    this.fragment.mTvSSID.setText(SSID);
                    this.fragment.mEtPassword.setText(AppSettings.token);

                    // This repeats the outer condition, so inside this branch the file update
                    // always runs.
                    if(netInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                        Log.d("ConfigConnectFragment", "[CFG]Wi-Fi network is connected.");
                        this.fragment.fileOps.UpdateSsidPasswdFile();
                    }

                }else{
                    netInfo.getState().equals(NetworkInfo.State.DISCONNECTED);
                    // Every state other than CONNECTED, transitional ones included, reaches this
                    // branch and posts WIFI_DISCONNECTED.
                    msg = this.fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigConnectFragment.WIFI_DISCONNECTED);
                    this.fragment.SCLib.TreadMsgHandler.sendMessage(msg);
                    Log.d("ConfigConnectFragment", "[CFG]WifiConnected: " + this.fragment.WifiConnectStat);
                }
                break;
            default:
                break;
        }
    }
}
