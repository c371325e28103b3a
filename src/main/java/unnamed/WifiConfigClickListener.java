/*
 * Checks the phone's Wi-Fi before device setup starts. If WifiStatus is neither 2 nor 3, it
 * registers the fragment's Wi-Fi receiver once and opens the Wi-Fi popup. Otherwise it rejects an
 * unknown SSID, the device's own access point and 5 GHz networks, each with a toast, and does
 * nothing further here when checkSSIDChinese returns true. Only when every check passes does it
 * unregister the receiver and start configuration, asking for confirmation first if the password
 * is empty.
 */
package unnamed;

import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

public class WifiConfigClickListener implements View.OnClickListener {
  public final ConfigStep3Fragment fragment;

  public WifiConfigClickListener(ConfigStep3Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    int iWifiStatus = this.fragment.SCLib.WifiStatus();
    if (iWifiStatus != 3 && iWifiStatus != 2) {
      // mReceiverRegistered is shared with the unregister branch below, so repeated clicks never
      // register twice and registration and unregistration stay paired.
      if (!this.fragment.mReceiverRegistered) {
        this.fragment.mReceiverRegistered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.fragment.getContext()
            .registerReceiver(this.fragment.mReceiver, intentFilter);
      }
      // The popup is opened only while the fragment is attached to its activity.
      if (this.fragment.isAdded()) {
        this.fragment.OpenWifiPopUp();
      }
    } else if (this.fragment.wifiInfo.getSSID().equals("<unknown ssid>")) {
      Toast Unknown_WIFI = Toast
          .makeText(this.fragment.mContext, R.string.unknown_wifi, Toast.LENGTH_SHORT);
      Unknown_WIFI.show();
    } else if (this.fragment.wifiInfo.getSSID().replace("\"", "").equals("@RSC-telraria-9")) {
      Toast wifiIsDeviceAP = Toast
          .makeText(this.fragment.mContext, R.string.wifi_is_device_AP, Toast.LENGTH_SHORT);
      wifiIsDeviceAP.show();
    } else if (this.fragment.is5GWifi) {
      Toast wifiIsDeviceAP = Toast
          .makeText(this.fragment.mContext, R.string.not_support_5G_wifi, Toast.LENGTH_SHORT);
      wifiIsDeviceAP.show();
    } else if (!this.fragment.checkSSIDChinese()) {
      // The receiver is released before configuration starts, and the flag is cleared so a later
      // click can register it again.
      if (this.fragment.mReceiverRegistered) {
        this.fragment.mReceiverRegistered = false;
        this.fragment.getContext().unregisterReceiver(this.fragment.mReceiver);
      }
      // An empty password opens a confirmation dialog: No just closes it, and Yes hands this
      // listener to ReadyConfigClickListener2.
      if (StringUtils.isEmpty(this.fragment.homeWifiPassword)) {
        Log.d("ConfigStep3Fragment", "[CFG]password is null");
        AlertDialog.Builder alertPasswordEmpty = new AlertDialog.Builder(fragment.mContext);
        alertPasswordEmpty.setTitle(R.string.note);
        alertPasswordEmpty.setMessage(R.string.password_empty);
        alertPasswordEmpty.setNegativeButton(R.string.no, null);
        alertPasswordEmpty
            .setPositiveButton(R.string.yes, new ReadyConfigClickListener2(this));
        alertPasswordEmpty.show();
      } else {
        this.fragment.readyConfig();
      }
    }
  }
}
