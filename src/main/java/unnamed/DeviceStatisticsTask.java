/*
 * Timer job that uploads one JSON report for each device in DeviceListManager, built from values
 * AppConfig holds under that device's feed id. Each report carries the client id, the device id, a
 * msgStatistics object of counters and a setUp object of settings, sent as a string through
 * APIAlarming.uploadDeviceStatistics. Only a 0 result stamps the upload time and calls
 * clearDeviceStatistics for that device. The service passed to the constructor is not kept.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIAlarming;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.UploadDeviceStatisticsService;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;

import java.util.TimerTask;

public class DeviceStatisticsTask extends TimerTask {

    public DeviceStatisticsTask(UploadDeviceStatisticsService deviceStatisticsService) {
    }

    @Override
    public void run() {
        String channelId;
        // Config, manager and client id are read once per run and shared by all devices.
        AppConfig conf = AppConfig.getAppConfig(AppContext.mAppContext);
        DeviceListManager manager = DeviceListManager._instance;
        String clientId = AppConfig.getClientId();
        try {
            // The try encloses the whole loop, so a JsonException on one device ends the run and
            // skips every device after it.
            for (Deviceinfo deviceinfo : manager.getDeviceList()) {
                channelId = deviceinfo.getFeedId();
                JsonObject obj = new JsonObject();
                obj.put("clientId", (Object) clientId);
                obj.put("deviceId", (Object) channelId);

                JsonObject total = new JsonObject();
                total.put("all_msg_num", conf.getAllMsgNum(channelId));
                total.put("visitor_msg_num", conf.getVisitorMsgNum(channelId));
                total.put("open_msg_num", conf.getOpenMsgNum(channelId));
                total.put("monitor_msg_num", conf.getMonitorMsgNum(channelId));
                total.put("motion_msg_num", conf.getMotionMsgNum(channelId));
                total.put("mqtt_data_size", conf.getMqttDataSize(channelId));
                total.put("mqtt_msg_num", conf.getMqttMsgNum(channelId));
                total.put("p2p_data_size", conf.getP2pDataSize(channelId));
                total.put("p2p_msg_num", conf.getP2pMsgNum(channelId));
                obj.put("msgStatistics", total);

                JsonObject setUp = new JsonObject();
                // Switch flags are inverted: a true getter result is sent as 0 and false as 1, so
                // a monitor mode of true gives monitor_switch 0.
                setUp.put("monitor_switch", conf.getMonitorMode(channelId) ? 0 : 1);
                setUp.put("monitor_maxtime", conf.getMonitorTimeOut(channelId));
                setUp.put("monitor_interval", conf.getMonitorTimeInterval(channelId));
                // Time fields join the bucket and the repeat value with a dash; the cast makes the
                // repeat value print as an integer, so bucket B with repeat 31 becomes "B-31".
                setUp.put("monitor_times",
                        (Object) (conf.getMonitorTimeBucket(channelId) + "-" + (int) conf.getMonitorTimeRepeatDate(channelId)));
                setUp.put("motion_switch", conf.getMotionDetect(channelId) ? 0 : 1);
                setUp.put("motion_residencetime", conf.getMotionDetectTime(channelId));
                setUp.put("motion_times",
                        (Object) (conf.getMotionDetectSetTime(channelId) + "-" + (int) conf.getMotionDetectRepeatDate(channelId)));
                setUp.put("open_alarm_switch", conf.getDoorOpenAlarming(channelId) ? 0 : 1);
                setUp.put("open_alarm_sensitivity", conf.getDoorOpenSensitivity(channelId));
                setUp.put("open_alarm_times",
                        (Object) (conf.getDoorOpenAlarmingTime(channelId) + "-" + (int) conf.getDoorOpenAlarmingRepteatDate(channelId)));
                setUp.put("timemonitor_switch", conf.getRegularMonitor(channelId) ? 0 : 1);
                setUp.put("set_playtime", conf.getPlaybackTime(channelId));
                setUp.put("set_ringingtime", conf.getRingTime(channelId));
                setUp.put("set_videomode", conf.getVideoMode(channelId));
                setUp.put("set_workmode", conf.getWorkMode(channelId));
                obj.put("setUp", setUp);

                if (APIAlarming.uploadDeviceStatistics(channelId, obj.toString()) == 0) {
                    Log.d("UploadDeviceStatisticsService", "upload device statistics success");
                    // Reached only after a 0 result, so a failed upload keeps this device's stored
                    // values for the next attempt.
                    conf.setUploadTime(channelId, System.currentTimeMillis());
                    conf.clearDeviceStatistics(channelId, 0);
                } else {
                    Log.d("UploadDeviceStatisticsService", "upload device statistics failed");
                }
            }
        } catch (JsonException e1) {
            e1.printStackTrace();
        }

    }

}
