/*
 * Timeout handler for the alarm screen. It takes the video path stored by the MQTT handler, adds
 * the file's size in whole kilobytes to the device's recorded MQTT data size, deletes the file,
 * and finishes the activity. The activity is finished whether or not a file existed.
 */
package unnamed;

import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.ui.activity.AlarmActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoTimeoutListener implements AppMonitor.OnTimeOutListener {

	public final AlarmActivity activity;
	
	public VideoTimeoutListener(AlarmActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTimeOut() {
		String videoPath = MqttCallbackHandler.videoPath;
		if (videoPath != null) {
			File videoFile = new File(videoPath);
			if (videoFile.exists()) {
				int videoFileLength = 0;
				try {
					FileInputStream fis = new FileInputStream(videoFile);
					// available() serves as the file length. A read error leaves it at 0, so
					// nothing is added, but the file is still deleted.
					videoFileLength = fis.available();
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (videoFileLength > 0) {
					// Integer division drops the remainder: 3,000 bytes adds 2 KB, and files under
					// 1,024 bytes add 0.
					activity.appConfig.setMqttDataSize(activity.deviceId, (activity.appConfig.getMqttDataSize(activity.deviceId) + (videoFileLength / 1024)));
				}
				videoFile.delete();
			}
		}
		activity.finish();
	}

}
