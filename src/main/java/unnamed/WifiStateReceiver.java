/*
 * Reacts to Wi-Fi network-state broadcasts for one owner, either the test activity or the soft-AP
 * fragment, chosen by the constructor used; the other field stays null, and each branch tests
 * activity to pick the owner. A CONNECTED broadcast refreshes the owner's WifiInfo from the
 * owner's own WifiManager and copies the unquoted SSID into the owner's fields. Every other state
 * is stored as text and reported to the owner's SimpleConfig handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.telraria.smarthome.ui.activity.TestConfigActivity;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

/**
 * Wi-Fi state receiver of the factory test screen and of the hand-mode soft-AP screen. On a
 * connection it records the SSID (without quotes); for the soft-AP screen it also sets wifiSSID,
 * switchWifi and which network (device AP or home Wi-Fi) is connected. Any other state sends 258
 * (WIFI_DISCONNECTED) to the SimpleConfig handler.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    public final TestConfigActivity activity;
    public final ConfigSoftAPFragment fragment;

    public WifiStateReceiver(TestConfigActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public WifiStateReceiver(ConfigSoftAPFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than a network-state change are ignored.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // Without EXTRA_NETWORK_INFO there is no state to judge.
        if (networkInfo == null) {
            return;
        }
        if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            if (activity != null) {
                // On the test activity WifiConnectStat is static, so all its instances share it;
                // on the fragment it is an instance field.
                TestConfigActivity.WifiConnectStat = networkInfo.getState().toString();
                activity.wifiInfo = activity.wifiMngr.getConnectionInfo();
                String ssid = WifiConfigHelper.unquoted(activity.wifiInfo.getSSID());
                Log.i("ConfigConnectFragment", "[CFG]Connected SSID: " + ssid);
                activity.SSIDEv.setText(ssid);
                AppSettings.serverUrl = ssid;
                AppSettings.appKey = activity.wifiInfo.getBSSID();
            } else {
                fragment.WifiConnectStat = networkInfo.getState().toString();
                WifiInfo wifiInfo = fragment.mWifiManager.getConnectionInfo();
                fragment.wifiInfo = wifiInfo;
                String ssid = WifiConfigHelper.unquoted(wifiInfo.getSSID());
                Log.i("ConfigSoftAPFragment", "[CFG]Connected SSID: " + ssid);
                // A null SSID leaves wifiSSID, switchWifi and both connection flags as they were.
                if (ssid == null) {
                    return;
                }
                fragment.wifiSSID = ssid;
                fragment.switchWifi = true;
                // The two flags are set independently of each other, so if comparedSSID equals the
                // device AP name both become true.
                fragment.isSoftAPConnected = ssid.equals(ConfigSoftAPFragment.DEVICE_SOFT_AP_SSID);
                fragment.isHomeWifiConnected = ssid.equals(fragment.comparedSSID);
            }
        } else {
            // SCLib is dereferenced here, so it must exist; only the handler may be null, and then
            // the state is still recorded but no message is sent.
            Handler handler = activity != null ? activity.SCLib.TreadMsgHandler : fragment.SCLib.TreadMsgHandler;
            if (activity != null) {
                TestConfigActivity.WifiConnectStat = networkInfo.getState().toString();
            } else {
                fragment.WifiConnectStat = networkInfo.getState().toString();
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(258));
            }
        }
    }
}
