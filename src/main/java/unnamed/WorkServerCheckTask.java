/*
 * Runs on a timer and checks each device in DeviceListManager's list with the master client.
 * Status 0 or 2 leads to a broker-consistency check against the server id of the device's work
 * server. Status 1 or 3 removes the device and its messages and sends the service's handler a
 * what-0 message naming the device with a reason string. Status -1 repeats the status check once,
 * other statuses leave the device alone, and a ConcurrentModificationException is logged and ends
 * this run.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.APIWorkServer;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.CheckWorkServerService;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;

import java.util.ConcurrentModificationException;
import java.util.TimerTask;

public class WorkServerCheckTask extends TimerTask
{
  public final CheckWorkServerService service;
  
  public WorkServerCheckTask(CheckWorkServerService service)
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    Log.d("CheckWorkServerService", "timer task CheckWorkServerService");
    
    AppContext appContext = AppContext.mAppContext;
    
    DeviceListManager deviceListManager = DeviceListManager._instance;
    try
    {
      for (Deviceinfo deviceinfo : deviceListManager.getDeviceList())
      {
        String feedID = deviceinfo.getFeedId();
        int status = APIMasterClient.checkClientStatus(feedID);
        if ((status == 0) || (status == 2))
        {
          String workServer = deviceinfo.getWorkServer();
          int serverId = AppConfig.getAppConfig(appContext).getServerId(workServer);
          APIWorkServer.checkBrokerConsistency(feedID, serverId);
        }
        else
        {
          Message msg;
          if (status == 1)
          {
            // The device is removed before the notice is queued, so the handler runs after the
            // removal.
            appContext.removeDeviceAndMessages(appContext, deviceinfo);
            
            msg = Message.obtain();
            // Both removal cases send the device name plus a localized reason, differing only in
            // the reason string.
            msg.obj = (deviceinfo.getDeviceName() + service.getString(R.string.other_phone_config_device));
            msg.what = 0;
            service.mHandler.sendMessage(msg);
          }
          else if (status == 3)
          {
            appContext.removeDeviceAndMessages(appContext, deviceinfo);
            
            msg = Message.obtain();
            msg.obj = (deviceinfo.getDeviceName() + service.getString(R.string.master_delete_shared_client));
            msg.what = 0;
            service.mHandler.sendMessage(msg);
          } else if (status == -1) {
            // The repeated check's status is not acted on in this run.
            APIMasterClient.checkClientStatus(feedID);
          }
        }
      }
    }
    catch (ConcurrentModificationException e)
    {
      Log.e("CheckWorkServerService", e.toString());
    }
  }
}
