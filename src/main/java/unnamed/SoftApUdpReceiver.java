/*
 * Polls the fragment's UDP socket for the device's JSON acknowledgement during soft-AP
 * configuration, for up to 300 passes. Each pass first checks four cancel flags, then receives a
 * datagram and copies battery, Wi-Fi signal and version from it. A result of ok ends the loop with
 * SET_DEVICE_BROKER_SUCCESS. Otherwise the pass sleeps and retries, and running out of passes
 * records a failure step and sends SET_DEVICE_BROKER_ERROR.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

import java.io.IOException;
import java.net.DatagramPacket;

public class SoftApUdpReceiver implements Runnable {

	public final ConfigSoftAPFragment fragment;

	public SoftApUdpReceiver(ConfigSoftAPFragment configsoftapfragment)
	{
		super();
		fragment = configsoftapfragment;
	}

	@Override
	public void run()
	{

		byte buffer[] = new byte[128];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		// Each pass ends with a 100 ms sleep, so 300 passes take at least 30 seconds, plus any
		// time spent blocked in receive.
		for(int j = 0; j < 300; j++)
		{
			if(fragment.getServerFail)
			{
				Log.d("ConfigSoftAPFragment", "get server fail, cancel receiveUDP");
				fragment.receiveUDPTimeout.removeCallbacks();
				return;
			}
			if(fragment.bCancelConfig)
			{
				fragment.receiveUDPTimeout.removeCallbacks();
				Log.d("ConfigSoftAPFragment", "[CFG]cancel receive udp data thread");
				return;
			}
			if(ConfigSoftAPFragment.exitSoftAP)
			{
				Log.d("ConfigSoftAPFragment", "exit soft ap, cancel receiveUDP");
				fragment.receiveUDPTimeout.removeCallbacks();
				return;
			}
			// Unlike the three exits above, this exit leaves the receiveUDPTimeout callbacks in
			// place.
			if(fragment.receiveDeviceBatteryTimeOut)
			{
				Log.d("ConfigSoftAPFragment", "receive device info timeout, cancel receiveUDP");
				return;
			}
			try {
				// With no socket nothing is received, and the packet keeps its earlier contents,
				// which are still parsed below.
				if (fragment.socket != null) {
					fragment.socket.receive(packet);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("ConfigSoftAPFragment", (new StringBuilder()).append("receive, ").append(e.toString()).toString());
			}
			String text = new String(packet.getData(), packet.getOffset(), packet.getLength());
			Log.d("ConfigSoftAPFragment", (new StringBuilder()).append("[CFG]Received:").append(text).toString());
			String result = null;
			// Only text starting with '{' is parsed. Empty or other payloads are logged, and the
			// loop retries after the sleep.
			if (text.length() != 0 && text.charAt(0) == '{') {
				try {
					JsonObject json = new JsonObject(text);
					result = json.get("result").toString();
					// A missing battery_cap defaults to -10 and a missing wifi_rssi to 0. If the
					// exception comes before result is assigned, result stays null and the pass
					// counts as a miss.
					fragment.battery = json.getInt("battery_cap", -10);
					fragment.wifiSignal = json.getInt("wifi_rssi", 0);
					fragment.version = json.getString("version");
				} catch (JsonException e) {
					e.printStackTrace();
				}
				// Only a result of "ok" ends the loop with success: SET_DEVICE_BROKER_SUCCESS is sent and the
				// timeout cleared.
				if (result == null || !result.equals("ok")) {
				}
				else
				{
					fragment.hasReceivedUDP = true;
					Message message = fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigSoftAPFragment.SET_DEVICE_BROKER_SUCCESS);
					fragment.SCLib.TreadMsgHandler.sendMessage(message);
					fragment.receiveUDPTimeout.removeCallbacks();
					return;
				}
			} else {
				Log.d("ConfigSoftAPFragment", "data received is not right ack");
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			// Reached after 300 passes without "ok". getString needs the fragment attached, so the
			// failure step is recorded only then; SET_DEVICE_BROKER_ERROR is sent either way.
			if(fragment.isAdded())
			{
				ConfigSoftAPFragment.stepNum = 1 + ConfigSoftAPFragment.stepNum;
				ConfigSoftAPFragment.stepInfo.append((new StringBuilder()).append("\n").append(ConfigSoftAPFragment.stepNum).append(fragment.getString(R.string.stepInfoFailed8)).toString());
				ConfigSoftAPFragment.hint.delete(0, ConfigSoftAPFragment.hint.length());
			}
			fragment.receiveUDPTimeout.removeCallbacks();
			Message message1 = fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigSoftAPFragment.SET_DEVICE_BROKER_ERROR);
			fragment.SCLib.TreadMsgHandler.sendMessage(message1);
	}
}
