/*
 * One-second polling task for the net-speed service. Each run starts a connection probe thread,
 * schedules service.task again and sends a message with what 1 carrying the current speed.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.app.GetNetSpeedService;

public class SpeedUpdateTask implements Runnable {
	public final GetNetSpeedService service;

	public SpeedUpdateTask(GetNetSpeedService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// 超过可接受的总流量后停止
		if (service.app_total_data > service.ACCEPTABLE_TOTAL_COST_DATA_TRAFFIC) {
			// Polling stops once total traffic exceeds the limit, because returning here skips the
			// only reschedule call.
			return;
		}
		(new ConnectionProbeThread(this)).start();
		service.mHandler.postDelayed(service.task, 1000); // 1s后继续执行
		Message msg = service.mHandler.obtainMessage();
		// what 1 tells the handler that arg1 holds a speed reading.
		msg.what = 1;
		// 显示网络上传下载速度
		msg.arg1 = service.getNetSpeed();
		service.mHandler.sendMessage(msg);
	}
}
