/*
 * Tracks Wi-Fi broadcasts for a ConfigStep3Fragment. A Wi-Fi state change only logs the SCLib
 * status. A network state change stores the state name in WifiConnectStat. When connected, it
 * reads the SSID, strips its quotes and finds its frequency. It flags a 5 GHz network with
 * is5GWifi and a toast, stores the SSID in AppSettings.serverUrl and has fileOps parse and update
 * the SSID and password file. Any other state sends message 258 to SCLib's handler.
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
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

public class WifiStateReceiver4 extends BroadcastReceiver {
    public final ConfigStep3Fragment fragment;

    public WifiStateReceiver4(ConfigStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ConfigStep3Fragment", "[CFG]intent.getAction(): " + intent.getAction());
        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:

                Log.d("ConfigStep3Fragment", "[CFG]wifi status: " + fragment.SCLib.WifiStatus());
                fragment.SCLib.WifiStatus();
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Holds the enum name, such as "CONNECTED" or "DISCONNECTED".
                fragment.WifiConnectStat = networkInfo.getState().toString();
                /** the case wherein already connected wifi **/
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {

                    fragment.wifiInfo = fragment.mWifiManager.getConnectionInfo();
                    String ssid = fragment.wifiInfo.getSSID();
                    Log.i("ConfigStep3Fragment", "[CFG]Connected SSID: " + ssid);
                    // A null SSID returns early; WifiConnectStat and wifiInfo are already set by
                    // then.
                    if (ssid == null) {
                        return;
                    }

                    // remove quotation around SSID name
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
                        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ssid = WifiConfigHelper.unquoted(ssid);
                    }

                    //detect 5G wifi and only support 2.4G by now
                    int freq = 5000;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        for (ScanResult scanResult : fragment.mWifiManager.getScanResults()) {
                            if (scanResult.SSID.equals(ssid) || ("\"" + scanResult.SSID + "\"").equals(ssid)) {
                                freq = scanResult.frequency;
                                break;
                            }
                        }
                    } else {
                        freq = fragment.wifiInfo.getFrequency();
                    }

                    // Example: 2437 MHz counts as 2.4 GHz, while 5180 sets is5GWifi and shows the
                    // toast.
                    if (freq >= 5000) {
                        fragment.is5GWifi = true;
                        Toast.makeText(fragment.mContext, R.string.not_support_5G_wifi, Toast.LENGTH_SHORT).show();
                    } else {
                        fragment.is5GWifi = false;
                    }

                    /* record the latest wifi SSID */
                    AppSettings.serverUrl = ssid;
                    fragment.fileOps.ParseSsidPasswdFile(ssid);

                    // Runs for every connected network here, after the file has been parsed for
                    // this SSID.
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        Log.d("ConfigStep3Fragment", "[CFG]Wi-Fi network is connected.");
                        fragment.fileOps.UpdateSsidPasswdFile();
                    }

                } else {
                    networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED);
                    // Message 258 is sent for every state other than CONNECTED, whatever the
                    // comparison on the line above returns.
                    Message msg = fragment.SCLib.TreadMsgHandler.obtainMessage(258);
                    fragment.SCLib.TreadMsgHandler.sendMessage(msg);
                    Log.d("ConfigStep3Fragment", "[CFG]WifiConnected: " + fragment.WifiConnectStat);
                }
                break;
        }

    }
}
