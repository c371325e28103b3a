/*
 * Handles one broadcast on its own thread, using the action, intent and pending result passed in
 * by the receiver. For boot completion it starts TimerService. For connectivity changes it records
 * a lost connection in the receiver's natFlag. On the next confirmed connection it clears the
 * cached network addresses in AppContext, starts NAT type detection if no detection thread is
 * running, and restarts the app timer service. For screen-on it refreshes the device list and
 * starts an MqttConnectionChecker. Every branch falls through to finishing the pending result at
 * the end of run.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppInitReceiver;
import com.telraria.smarthome.app.TimerService;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.stunservice.GetNATTypeRunnable;

public class AppBroadcastThread extends Thread
{
   public final AppInitReceiver receiver;
   public final String action;
   public final Intent intent;
   /**
    * Handle from the receiver's asynchronous broadcast handling; finishing it tells the system
    * this broadcast has been processed.
    */
   public final BroadcastReceiver.PendingResult pendingResult;
	
	public AppBroadcastThread(final AppInitReceiver receiver, final String action, final Intent intent, final BroadcastReceiver.PendingResult pendingResult) {
      this.receiver = receiver;
		this.action = action;
		this.intent = intent;
		this.pendingResult = pendingResult;
	}
	
	@Override
	public void run() {
		super.run();
      if (this.action.equals("android.intent.action.BOOT_COMPLETED")) {
         final Intent timerService = new Intent(receiver.mContext, TimerService.class);
         timerService.setPackage("com.telraria.smarthome");
         receiver.mContext.startService(timerService);
      }
      else if (this.action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
         // While the soft AP configuring flag is set, connectivity broadcasts are ignored, so
         // natFlag and the cached addresses stay as they are.
         if (!AppContext.softApConfiguringFlag) {
            final Bundle extras = this.intent.getExtras();
            if (extras != null) {
               final NetworkInfo networkInfo = (NetworkInfo)extras.get("networkInfo");
               final NetworkInfo.State state = networkInfo.getState();
               Log.d("AppInitReceiver", "broadcastInfo typeName:" + networkInfo.getTypeName() + " state:" + networkInfo.getState());
               switch (state) {
                  case DISCONNECTED:
                  case DISCONNECTING:
                     Log.d("AppInitReceiver", "broadcastInfo state is disconnected or disconnecting");
                     // natFlag remembers that the network went down, so only the first CONNECTED
                     // broadcast after a loss resets state; a CONNECTED broadcast with no
                     // disconnect before it does nothing.
                     receiver.natFlag = true;
                     break;
                  case SUSPENDED:
                  case UNKNOWN:
                     Log.d("AppInitReceiver", "broadcastInfo state is suspended or unknown");
                     break;
                  case CONNECTED:
                     Log.d("AppInitReceiver", "broadcastInfo state is connected");
                     // The broadcast state alone is not trusted; the active network is checked
                     // first. If it is not both available and connected, natFlag stays set, so a
                     // later CONNECTED broadcast retries.
                     if (receiver.natFlag) {
                        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)receiver.mContext.getSystemService("connectivity")).getActiveNetworkInfo();
                        String string;
                        if (activeNetworkInfo != null) {
                           string = "activeNetworkinfo typeName:" + activeNetworkInfo.getTypeName() + " state:" + activeNetworkInfo.getState();
                        }
                        else {
                           string = "activeNetworkinfo is null";
                        }
                        Log.d("AppInitReceiver", string);
                        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                           Log.d("AppInitReceiver", "activiNetworkInfo is available and connected");
                           // The cached local and external addresses become null, the ports -1 and
                           // the NAT type 0, so they are found again for the new network.
                           receiver.natFlag = false;
                           AppContext.di = null;
                           AppContext.localIp = null;
                           AppContext.localPort = -1;
                           AppContext.ExtraNetIp = null;
                           AppContext.ExtraNetPort = -1;
                           AppContext.NATType = 0x0;
                           final Thread thread_NATType = AppContext.thread_NATType;
                           // A new detection thread starts only when there is none or the last one
                           // has ended, so repeated broadcasts cannot run two detections at once.
                           if (thread_NATType == null || !thread_NATType.isAlive()) {
                              Log.d("AppInitReceiver", "network state changed, start to get NAT type");
                              AppContext.thread_NATType = new Thread(new GetNATTypeRunnable(receiver.mContext));
                              AppContext.thread_NATType.start();
                           }
                           AppContext.mAppContext.StartAppTimerService();
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
         }
      }
      else if (this.action.equals("android.intent.action.SCREEN_ON")) {
         Log.i("AppInitReceiver", "screen on, check push service");
         DeviceListManager._instance.getDeviceList();
         new MqttConnectionChecker(this).start();
      }
      // Reached after every branch, including actions that match none of the three cases.
      this.pendingResult.finish();
   }
}
