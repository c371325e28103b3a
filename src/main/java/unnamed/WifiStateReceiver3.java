/*
 * Watches Wi-Fi network-state broadcasts and acts on the first one, per service, whose state is
 * not disconnected, disconnecting or scanning. On that broadcast it re-enables every configured
 * network and stops the service. BackgroundService.a(service) being true makes it return early;
 * otherwise a(service, true) is called before the networks are touched.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.wifi.connection.ReenableAllApsWhenNetworkStateChanged;

import java.util.List;

public class WifiStateReceiver3 extends BroadcastReceiver
{
	public final ReenableAllApsWhenNetworkStateChanged.BackgroundService service;
	public WifiStateReceiver3(ReenableAllApsWhenNetworkStateChanged.BackgroundService service)
	{
			this.service = service;
	}
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
      return;
    }
    // For this action the networkInfo extra carries the new NetworkInfo.
    NetworkInfo info = (NetworkInfo)intent.getParcelableExtra("networkInfo");
    
    NetworkInfo.DetailedState state = info.getDetailedState();
    if ((state == NetworkInfo.DetailedState.DISCONNECTED) || 
      (state == NetworkInfo.DetailedState.DISCONNECTING) || 
      (state == NetworkInfo.DetailedState.SCANNING)) {
      return;
    }
    if (ReenableAllApsWhenNetworkStateChanged.BackgroundService.a(this.service)) {
      return;
    }
    ReenableAllApsWhenNetworkStateChanged.BackgroundService.a(this.service, true);
    

    WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
    List<WifiConfiguration> list = wifimanager.getConfiguredNetworks();
    
    // A null list skips the loop, but the service is still stopped.
    if (list != null) {
      for (WifiConfiguration config : list) {
        // Passing false enables each network without disabling the others.
        wifimanager.enableNetwork(config.networkId, false);
      }
    }
    service.stopSelf();
  }
}
