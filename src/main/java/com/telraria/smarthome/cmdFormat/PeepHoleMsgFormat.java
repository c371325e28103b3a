/*
 * Builds outgoing command frames for a peephole camera device and parses the state records the
 * device sends back over MQTT. GET_SEND_MSG_FORMAT writes a six-byte sub-header at offset 18
 * (0xBB, two zero bytes, the command code, two length bytes), then the payload, and leaves the
 * leading bytes and any unlisted command to inherited BasicFormat code. Incoming frames enter
 * through the two-argument PARSE_REV_STATE_MSG, which checks size and validity and finds where the
 * content starts. It then hands that content to the five-argument overload, which walks the
 * records one by one. Each record type can update AppConfig, the per-device pending settings file,
 * static streaming flags shared with other classes and StateMessageReceivedSubject observers, and
 * can publish follow-up commands. The publish and generate helpers turn JSON settings from that
 * pending file into binary payloads, so a battery report can resend settings still held in the
 * file.
 */
package com.telraria.smarthome.cmdFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.TimeZoneUtil;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.MessageTopicConstantValue;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;
import com.telraria.smarthome.stunservice.ReceiveUDPThread;

import java.util.ArrayList;

import unnamed.JsonArrayUtils;
import unnamed.JsonException;
import unnamed.JsonObject;

/**
 * One shared instance lives in _instance, and the context given to the constructor is kept in
 * mcontext for string lookups, broadcasts and AppConfig access.
 */
public class PeepHoleMsgFormat extends BasicFormat{
	public static String TAG = "PeepHoleMsgFormat";
	/**
	 * Filled on the first getInstance call and not reset in this class, so every later caller gets
	 * the same object.
	 */
	public static PeepHoleMsgFormat _instance = null;
	
	
	//命令类型
	public static final int CMD_KEEP_STREAMING = 0x81;//保持通信
	/**
	 * Like the keep-streaming code above, these command codes are written into byte 21 of an
	 * outgoing frame and select a branch in GET_SEND_MSG_FORMAT.
	 */
	public static final int CMD_STOP_STREAMING = 0x82;//停止通信
	public static final int CMD_SET_VIDEO_PARAM = 0x83;//设置视频参数
	public static final int CMD_DOOR_OPEN = 0x85;//开门命令
	public static final int CMD_SET_CONFIGURE = 0x86;//设置命令
	public static final int CMD_MONITOR_OPEN = 0x87;//监护命令
	public static final int CMD_START_MONITOR = 0x88;//启动录像命令
	
	
	//状态命令类型
	public static final int STATE_KEEP_STREAMING = 0x81;//保持通信
	/**
	 * Record types read from bytes 2 and 3 of an incoming record. The values from 0x81 to 0x88
	 * equal the command codes, so the same number names both a command and its state record.
	 */
	public static final int STATE_STOP_STREAMING = 0x82;//停止通信
	public static final int STATE_SET_VIDEO_PARAM = 0x83;//设置视频参数
	public static final int STATE_DOOR_OPEN = 0x85;//开门命令
	public static final int STATE_SET_CONFIGURE = 0x86;//设置命令
	public static final int STATE_MONITOR_OPEN = 0x87;//监护命令
	public static final int STATE_START_MONITOR = 0x88;//启动录像命令
	
	/**
	 * These record types have no outgoing command here. 0x90 is only logged by the parser, and
	 * 0x84 carries a JSON battery and Wi-Fi report.
	 */
	public static final int STATE_ALARM = 0x90;//状态监测
	public static final int STATE_BATTERY = 0x84;//电量检测
	
	public BasicFormat.Monitor monitor_stop;
	public BasicFormat.Monitor monitor_keep;
	public BasicFormat.Monitor monitor_set;


	/**
	 * Stores the context and calls the inherited getLocalMac. Callers normally reach this through
	 * getInstance.
	 */
	public PeepHoleMsgFormat(Context context) {
		mcontext = context;
		getLocalMac();
	}

	/**
	 * Creates the instance on the first call only. The context passed on later calls is ignored,
	 * so the first caller's context stays in use.
	 */
	public static PeepHoleMsgFormat getInstance(Context context) {
		if (_instance == null) {
			_instance = new PeepHoleMsgFormat(context);
		}
		return _instance;
	}

	/**
	 * Builds the full frame for one command. Each listed code gets a buffer of 18 leading bytes,
	 * six sub-header bytes and the payload. generateUniversalPart always receives the buffer
	 * length minus 18, which is the sub-header plus the payload. Any other code is delegated to
	 * GET_UNIVERSAL_SEND_MSG_FORMAT.
	 */
	@Override
	public byte[] GET_SEND_MSG_FORMAT(int type, Monitor monitor, byte[] content) {
		// Current time in whole seconds. It is stored as four bytes in the inherited Timestamp
		// field on every call, including the delegated default case.
		int stamp = (int)(System.currentTimeMillis()/1000);
		Log.i(TAG, "[MQTT]stamp=" + stamp);
		Timestamp = Utils.intToByteArray(stamp);
		byte[] tempcontent = null;
		switch (type) {
			case CMD_KEEP_STREAMING://保持视频流命令
				// No payload here: the sub-header is 0xBB, 0x00, 0x00, code, then length 0x0000,
				// so 24 bytes in all and 6 passed on.
				tempcontent = new byte[24];
				tempcontent[18] = (byte) 0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_KEEP_STREAMING;
				tempcontent[22] = 0x00;
				tempcontent[23] = 0x00;
				// 6 is the sub-header alone, because this command has no payload.
				generateUniversalPart(tempcontent, 6);
				break;

			case CMD_STOP_STREAMING://停止视频流命令 
				tempcontent = new byte[24];
				tempcontent[18] = (byte)0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_STOP_STREAMING;
				tempcontent[22] = 0x00;
				tempcontent[23] = 0x00;
				generateUniversalPart(tempcontent, 6);
				break;

			case CMD_SET_VIDEO_PARAM://设置视频质量参数
				// A fixed three-byte payload of zeros, declared by length bytes 0x00 0x03. content
				// is not read in this branch, so a null content is accepted for this code.
				tempcontent = new byte[27];
				tempcontent[18] = (byte)0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_SET_VIDEO_PARAM;
				tempcontent[22] = 0x00;
				tempcontent[23] = 0x03;
				tempcontent[24] = 0x00;
				tempcontent[25] = 0x00;
				tempcontent[26] = 0x00;
				generateUniversalPart(tempcontent, 9);
				break;

			case CMD_DOOR_OPEN://设置开门提醒
				// The payload is copied after the sub-header unchanged, so content must not be
				// null here. A 7-byte door-open payload gives a 31-byte buffer, and
				// generateUniversalPart receives 13.
				tempcontent = new byte[24 + content.length];
				tempcontent[18] = (byte)0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_DOOR_OPEN;
				tempcontent[22] = 0x00;
				// Only the low byte of the length is written and byte 22 stays 0, so this encoding
				// covers payloads of up to 255 bytes.
				tempcontent[23] = (byte) content.length;
				for(int i = 0; i < content.length; i++) {
					tempcontent[24 + i] = content[i];
				}
				generateUniversalPart(tempcontent, content.length + 6);
				break;
			
			case CMD_SET_CONFIGURE://一次性设置属性 
				tempcontent = new byte[24 + content.length];
				tempcontent[18] = (byte)0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_SET_CONFIGURE;
				// Unlike the door-open and monitor branches, the length is written as two bytes,
				// high then low. A 300-byte JSON payload gives 0x01 0x2C.
				tempcontent[22] = (byte) (content.length >> 8);
				tempcontent[23] = (byte) content.length;
				for(int i = 0; i < content.length; i++) {
					tempcontent[24 + i] = content[i];
				}
				generateUniversalPart(tempcontent, content.length + 6);
				
				break;

			case CMD_MONITOR_OPEN://设置监护 
				// Same layout as the door-open branch with a one-byte length. The monitor payloads
				// built below are either 10 bytes or the single byte 0x00.
				tempcontent = new byte[24 + content.length];
				tempcontent[18] = (byte)0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_MONITOR_OPEN;
				tempcontent[22] = 0x00;
				tempcontent[23] = (byte) content.length;
				for(int i = 0; i < content.length; i++) {
					tempcontent[24 + i] = content[i];
				}
				generateUniversalPart(tempcontent, content.length + 6);
				
				break;

			case CMD_START_MONITOR:
				// Like keep-streaming, this is a bare sub-header with no payload.
				tempcontent = new byte[24];
				tempcontent[18] = (byte)0xBB;
				tempcontent[19] = 0x00;
				tempcontent[20] = 0x00;
				tempcontent[21] = (byte) CMD_START_MONITOR;
				tempcontent[22] = 0x00;
				tempcontent[23] = 0x00;
				generateUniversalPart(tempcontent, 6);
				break;

			default:
				Log.i(TAG, "[MQTT]get universal cmd");
				// Any code not listed above, for example 0x89 (STATE_MONITOR_OPEN + 2), is built
				// by the inherited universal builder.
				tempcontent = GET_UNIVERSAL_SEND_MSG_FORMAT(type, monitor, content);
				break;
		}
		Log.i(TAG, "send:" + ByteArrayUtils.byteArray2String(tempcontent, 0, tempcontent.length));
		return tempcontent;
	}

	/**
	 * Walks the records in one frame's content. Each record begins at start + contentindex with
	 * 0xAA 0x00, a two-byte type, a two-byte payload length, then the payload at offset 6.
	 * contentindex advances by 6 plus that length until it reaches contentlen. With contentlen 13,
	 * a record with a 1-byte payload moves contentindex from 0 to 7, and a following 0-byte record
	 * moves it to 13, which ends the loop.
	 */
	@SuppressLint("ResourceType")
	public void PARSE_REV_STATE_MSG(byte[] response, String deviceId, int contentindex, int contentlen, int start) {
		Log.d(TAG, ByteArrayUtils.byteArray2String(response, 0, response.length));
		while (contentindex < contentlen) {
			// The length is read before the marker check, so a record without the 0xAA 0x00 marker
			// is still skipped by its declared length.
			int tempcontentlen = ByteArrayUtils.byteArrayToInt(response, contentindex + start + 4, 2);
			if ((response[contentindex + start] & 0xff) == 0xAA && (response[contentindex + start + 1]&0xff) == 0x00) {
				// Big-endian type from bytes 2 and 3. For example, 0x00 0x84 gives 132, the
				// battery report.
				int type = (((response[contentindex + start + 2]&0xff)<< 8) | (response[contentindex + start + 3])&0xff);
				switch (type) {
				case STATE_ALARM: 
					Log.d(TAG, "[MQTT]recv type is STATE_ALARM:" + STATE_ALARM);
					int index = 0;
					// Recomputes the same two-byte length and copies the payload from offset 6
					// (index 5 plus 1). The text is only logged.
					int templength = ((response[contentindex + start + index + 4] & 0xff) << 8) | (response[contentindex + start + index + 5] & 0xff);
					index += 5;
					byte[] c = new byte[templength];
					System.arraycopy(response, contentindex + start + index + 1, c, 0, templength);
					Log.i(TAG, "[MQTT]content=" + new String(c));
					break;
					
				case STATE_KEEP_STREAMING://保持视频流命令 
					Log.d(TAG, "[MQTT]recv type is STATE_KEEP_STREAMING:" + STATE_KEEP_STREAMING);
					// The first payload byte is the streaming status: 0 means playback failed, 1
					// relay through the server, 2 peer-to-peer, 3 already playing, 4 device
					// updating. Only 0, 1 and 4 trigger any action.
					switch (response[contentindex + start + 6] & 0xff) {
					case 0: 
						Log.d(TAG, "[VIDEO]mcu play failed");
						Bundle bundle0 = new Bundle();
						bundle0.putInt("result", 0);
						StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_KEEP_STREAMING, deviceId, bundle0);
						AppContext.showToastLong(R.string.video_play_fail);
						break;
						
					case 1: 
						Log.d(TAG, "[VIDEO]transfer by server, subcribe video");
						// Relay case: a CLOSE_SOCKET broadcast carrying deviceId goes out first.
						// Then the app subscribes to deviceId/video at level 0, using the client
						// handle of the device's work server.
						Intent i = new Intent("CLOSE_SOCKET");
						i.putExtra("deviceId", deviceId);
	        			mcontext.sendBroadcast(i);
	        			String serverhandle = DeviceListManager.getInstance().getWorkServerByDeviceId(deviceId);
	        			String clientHandle = AppConfig.getClientHandle(serverhandle);
	        			AppContext.subscribe(clientHandle, deviceId + "/video", 0);
						break;
						
					case 2: 
						Log.d(TAG, "[VIDEO]transfer by p2p, needn't subcribe video");
						break;
						
					case 3: 
						Log.d(TAG, "[VIDEO]mcu is playing");
						break;
						
					case 4: 
						Log.d(TAG, "[VIDEO]device is updating");
						Bundle bundle4 = new Bundle();
						bundle4.putInt("result", 4);
						// 129 is 0x81, the value of STATE_KEEP_STREAMING, so observers receive
						// this under the keep-streaming code with result 4.
						StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(129, deviceId, bundle4);
						AppContext.showToastLong(R.string.device_updating_no_video);
						break;
						
					default:
						break;
					}
					break;
					
				case STATE_STOP_STREAMING://停止视频流命令 
					Log.d(TAG, "[MQTT]recv type is STATE_STOP_STREAMING:" + STATE_STOP_STREAMING);
					// A stop resets streaming state held in static fields of AppContext,
					// ReceiveUDPThread and MqttCallbackHandler. The next stream then starts as a
					// first packet with no saved video path or frame time, and the device's
					// alarming type is set to a guest event.
					AppContext.alarmingType.put(deviceId, EnumAlarmingEventType.GUEST_EVENT);
					AppContext.isNewMsgComes = false;
					AppContext.currentAlarmDeviceId = null;
					ReceiveUDPThread.isFirstPacket = true;
					MqttCallbackHandler.isRealTime = false;
					MqttCallbackHandler.videoPath = null;
					MqttCallbackHandler.isfirst = true;
					MqttCallbackHandler.preFrameTime = 0L;
					// 130 is 0x82, the value of STATE_STOP_STREAMING, and no bundle is attached.
					StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(130, deviceId, null);
					break;
				
				case STATE_SET_VIDEO_PARAM://设置视频质量参数的回包
					Log.d(TAG, "[MQTT]recv type is STATE_SET_VIDEO_PARAM:" + STATE_SET_VIDEO_PARAM);
					// When the status byte is 1, the set-video-param command is sent again. Null
					// content is acceptable because the CMD_SET_VIDEO_PARAM branch of
					// GET_SEND_MSG_FORMAT does not read it.
					int status = response[contentindex + start + 6] & 0xff;
					if(status == 1) {
						this.publish(STATE_SET_VIDEO_PARAM, deviceId, null);
					}
					break;
					
				case STATE_BATTERY://电量检测：获取电量信息 
					Log.d(TAG, "[MQTT]recv type is STATE_BATTERY:" + STATE_BATTERY);
					// This reopens a door-open alarm that was closed temporarily, a flag set when
					// a door-open reply carried code 255. The flag is cleared and observers get a
					// door-open event with code 1, the same code as a successful door-open reply.
					if(AppConfig.getAppConfig(mcontext).getDoorOpenAlarmingClosedTemporary(deviceId)) {
						AppConfig.getAppConfig(mcontext).setDoorOpenAlarmingClosedTemporary(deviceId, false);
						Bundle bundle = new Bundle();
						bundle.putInt("code", 1);
						StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_DOOR_OPEN, deviceId, bundle);
					}
					Log.d(TAG, "start handler cfg file");
					// The pending per-device settings are read here, but they are only resent if
					// the report passes the checks below.
					JsonObject cfg = AppConfig.readDeviceCfgInfo(deviceId);
					Log.d(TAG, "handler cfg file over");
					// Sentinel values: -10 lies outside 0..100 and a wifiSignal of 0 counts as
					// missing. JSON that cannot be parsed therefore leaves the report failing the
					// check.
					int battery = -10;
					int wifiSignal = 0;
					byte[] contenttemp = new byte[tempcontentlen];
					System.arraycopy(response, contentindex + start + 6, contenttemp, 0, tempcontentlen);
					String sInfo = new String(contenttemp);
					try {
						JsonObject info = new JsonObject(sInfo);
						battery = info.optInt("battery_cap", -10);
						wifiSignal = info.optInt("wifi_rssi");
					} catch (JsonException e1) {
						e1.printStackTrace();
					}
					
					// The report fails if battery is outside 0..100 or wifiSignal is 0. For
					// example, battery_cap 101 or a missing battery_cap ends the case here, before
					// anything is saved or any pending setting is sent.
					if(!(battery <= 100 && battery >= 0) || wifiSignal == 0) {
						Log.d(TAG, "device info get error, battery:" + battery + ", wifiSignal:" + wifiSignal);
						break;
					}
					Log.d(TAG, "battery is " + battery + ", wifiSignal is " + wifiSignal);
					// Valid values are saved and then passed to observers under STATE_BATTERY,
					// with the keys battery and wifiSignal.
					DeviceListManager.getInstance().setBatteryAndWifiSignalByDeviceId(deviceId, battery, wifiSignal);
					Log.d(TAG, "save battery and wifi signal to database ok");
					Bundle infoBundle = new Bundle();
					infoBundle.putInt("battery", battery);
					infoBundle.putInt("wifiSignal", wifiSignal);
					StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_BATTERY, deviceId, infoBundle);

					// An empty pending configuration means there is nothing to resend.
					if(cfg.toString().equals("{}")) {
						Log.d(TAG, "get cfg json is null or content is null");
						break;
					}
					
					// Settings are resent only when the client status is 0. Any other status
					// deletes this device's stored pending settings instead.
					if(APIMasterClient.getClientStatus(deviceId) != 0) {
						Log.d(TAG, "It's not master phone, but there is '.cfg' file, so delete the file.");
						AppConfig.getAppConfig(mcontext).removeDeviceWillSettings(deviceId);
						break;
					}
					try {
						// A copy is trimmed so the four scheduled features, which have their own
						// commands below, are not repeated in the SET_CONFIGURE JSON. cfg itself
						// keeps them for those commands.
						JsonObject cfgcopy = new JsonObject(cfg.toString());
						Log.d(TAG, "handler cfg file, content is " + cfgcopy.toString());
						cfgcopy.remove("doorOpenCfg");
						cfgcopy.remove("MonitorModeCfg");
						cfgcopy.remove("motionDetectCfg");
						cfgcopy.remove("RegularMonitorCfg");
						
						// Only the plain settings left after the removals are sent as one
						// SET_CONFIGURE JSON payload, for example a lone ringingTime entry.
						if(!cfgcopy.toString().equals("{}")) {
							this.publish(STATE_SET_CONFIGURE, deviceId, cfgcopy.toString().getBytes());
						}
					} catch(JsonException e) {
						e.printStackTrace();
						Log.d(TAG, "handler cfg file content exception");
					}

					try {
						JsonObject dooropen = cfg.optJsonObject("doorOpenCfg");
						JsonObject monitorcfg = cfg.optJsonObject("MonitorModeCfg");
						JsonObject motiondetectcfg = cfg.optJsonObject("motionDetectCfg");
						JsonObject regularMonitor = cfg.optJsonObject("RegularMonitorCfg");
						
						boolean isHardwareSupport = false;
						String deviceNamePrefix;
						String deviceType1;
						String deviceType2;
						String deviceType3;
						String deviceType4;
						String deviceType5;
						String deviceType6;
						String deviceType7;
						// Motion detection and regular monitoring are resent only for device IDs
						// whose first character is B, J or H.
						if(null != motiondetectcfg) {
							// deviceId needs at least seven characters, because substring(6, 7) is
							// taken. A shorter ID throws StringIndexOutOfBoundsException, which
							// the JsonException handler below does not catch.
							deviceNamePrefix = deviceId.substring(0, 1);
							deviceType1 = deviceId.substring(1, 2);
							deviceType2 = deviceId.substring(2, 3);
							deviceType3 = deviceId.substring(3, 4);
							deviceType4 = deviceId.substring(4, 5);
							deviceType5 = deviceId.substring(5, 6);
							deviceType6 = deviceId.substring(6, 7);
							deviceType7 = deviceId.substring(7, deviceId.length());
							
							isHardwareSupport = deviceNamePrefix.equals("B") || 
									deviceNamePrefix.equals("J") || deviceNamePrefix.equals("H");
							
							if(isHardwareSupport) {
								publishMotionDetect(deviceId, motiondetectcfg);
							}
						}
						
						if(null != regularMonitor) {
							deviceNamePrefix = deviceId.substring(0, 1);
							deviceType1 = deviceId.substring(1, 2);
							deviceType2 = deviceId.substring(2, 3);
							deviceType3 = deviceId.substring(3, 4);
							deviceType4 = deviceId.substring(4, 5);
							deviceType5 = deviceId.substring(5, 6);
							deviceType6 = deviceId.substring(6, 7);
							deviceType7 = deviceId.substring(7, deviceId.length());
							
							isHardwareSupport = deviceNamePrefix.equals("B") || 
									deviceNamePrefix.equals("J") || deviceNamePrefix.equals("H");
							
							if(isHardwareSupport) {
								publishRegularMonitor(deviceId, regularMonitor);
							}
						}

						// When both door-open and monitor settings are pending, the order in which
						// they are sent depends on the ID prefix and the switch states.
						if(null != dooropen && null != monitorcfg) {
							deviceNamePrefix = deviceId.substring(0, 1);
							deviceType1 = deviceId.substring(1, 2);
							deviceType2 = deviceId.substring(2, 3);
							deviceType3 = deviceId.substring(3, 4);
							deviceType4 = deviceId.substring(4, 5);
							deviceType5 = deviceId.substring(5, 6);
							deviceType6 = deviceId.substring(6, 7);
							deviceType7 = deviceId.substring(7, deviceId.length());
							
							// IDs that do not start with M always get the monitor command first,
							// then door open.
							if(!deviceNamePrefix.equals("M")) {
								publishMonitor(deviceId, monitorcfg);
								publishDoorOpen(deviceId, dooropen);
								break;
							}else {
								// For M devices the two switch values decide the order. Door on
								// with monitor off sends monitor, then door. Door off sends door,
								// then monitor. Both on sends nothing and only logs.
								boolean doorOpenIsOpen = dooropen.getBoolean("switch");
								boolean monitorIsOpen = monitorcfg.getBoolean("switch");
								//开关都为开的状态，不用考虑
								if(doorOpenIsOpen && monitorIsOpen) {
									Log.d(TAG, "there is something wrong cause that both monitor and door open are set open.");
								}else if(doorOpenIsOpen && !monitorIsOpen){//开门开
									publishMonitor(deviceId, monitorcfg);
									publishDoorOpen(deviceId, dooropen);
									break;
								}else {//开门关
									publishDoorOpen(deviceId, dooropen);
									publishMonitor(deviceId, monitorcfg);
									break;
								}
							}
						} else if (null != dooropen) {
							// When only one of the two is pending, that one is sent alone.
							publishDoorOpen(deviceId, dooropen);
							break;
						} else if (null != monitorcfg) {
							publishMonitor(deviceId, monitorcfg);
							break;
						} else {
							Log.d(TAG, "no settings, needn't send mqtt message");
						}
					} catch (JsonException e) {
						e.printStackTrace();
						Log.d(TAG, "handler cfg file content(door open, monitor, motion detect) exception");
					}
					break;
					
				case STATE_DOOR_OPEN: //开门状态回包
					{
						Log.d(TAG, "[MQTT]recv type is STATE_DOOR_OPEN:" + STATE_DOOR_OPEN);
						// The reply code is the first payload byte: 1 success, 128 failure, 0 no
						// hardware support, 255 device not level. Any other value is only logged.
						int code = response[contentindex + start + 6] & 0xff;
						if(code == 1) {
							JsonObject cfgmqtt = AppConfig.readDeviceCfgInfo(deviceId);
							
							try {
								// On success each field of the pending doorOpenCfg is read. A
								// missing field throws JsonException, which skips the save and the
								// success toast, but the state topic is still cleared and
								// observers are still notified below.
								JsonObject doorOpenCfg = cfgmqtt.getJsonObject("doorOpenCfg");
								boolean c1 = doorOpenCfg.getBoolean("switch");
								String c3 = doorOpenCfg.getString("time");
								boolean c4 = doorOpenCfg.getBoolean("sound");
								byte c5 = (byte) doorOpenCfg.getInt("repeat");
								// Removing doorOpenCfg from the pending file means a later battery
								// report will not send this setting again.
								cfgmqtt.remove("doorOpenCfg");
								AppConfig.saveDeviceCfgInfo(deviceId, cfgmqtt);

								if(c1 == false) {
									AppConfig.getAppConfig(mcontext).setDoorOpenAlarming(deviceId, false);
								}else {
									AppConfig.getAppConfig(mcontext).setDoorOpenAlarming(deviceId, true);
									AppConfig.getAppConfig(mcontext).setDoorOpenAlarmingTime(deviceId, c3);
									if(c4) {
										AppConfig.getAppConfig(mcontext).setDoorOpenAlarmingSound(deviceId, true);
									}else {
										AppConfig.getAppConfig(mcontext).setDoorOpenAlarmingSound(deviceId, false);
									}
									AppConfig.getAppConfig(mcontext).setDoorOpenAlarmingRepteatDate(deviceId, c5);
								}
									
								AppContext.showToastLong(R.string.door_open_alarming_set_success);
							} catch (JsonException e) {
								e.printStackTrace();
							}
						} else if(code == 128) {
							Log.d(TAG, "door open alarming set failed");	
							AppContext.showToastLong(R.string.doorOpenAlarming_setting_fail);
						} else if(code == 0) {
							Log.d(TAG, "door open alarming is not supported");
							AppContext.showToastLong(R.string.doorOpenAlarming_no_hardware);
						} else if(code == 255) {
							Log.d(TAG, "device placed not horizontal");
							// Code 255 sets the temporary-close flag, which the battery handler
							// later clears and reports as code 1. This call takes the application
							// context from AppContext instead of mcontext.
							AppConfig.getAppConfig(AppContext.getAppContext()).setDoorOpenAlarmingClosedTemporary(deviceId, true);	
							AppContext.showToastLong(R.string.doorOpenAlarming_install_error);
						} else {
							Log.d(TAG, "unknow return value");
						}
						// For every reply code, an empty payload is published to deviceId/state at
						// level 0 with the flag argument true. Observers then receive the code in
						// the bundle under code.
						String rspTopic = deviceId + "/state";
						AppContext.publish(rspTopic, "".getBytes(), 0, true, deviceId);
						Bundle bundle = new Bundle();
						bundle.putInt("code", code);
						StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_DOOR_OPEN, deviceId, bundle);
					}
					break;
					
				case STATE_SET_CONFIGURE://设置命令回包
					Log.d(TAG, "[MQTT]recv type is STATE_SET_CONFIGURE:" + STATE_SET_CONFIGURE);
					// The payload is a JSON object that maps each setting name to the device's
					// return value, for example ringingTime 0 and usageScene -1. Accepted entries
					// are removed from the pending file cfg1 and copied into AppConfig.
					int templength1 = ((response[contentindex + start + 4] << 8) | (response[contentindex + start + 5] & 0xff));
					byte[] content1 = new byte[templength1];
					System.arraycopy(response, contentindex + start + 6, content1, 0, templength1);
					JsonObject cfg1 = null;
					AppConfig cfg2 = null;
					try {
						String sCfig = new String(content1);
						JsonObject js = new JsonObject(sCfig);
						Log.d(TAG, "[MQTT]get config return:" + js.toString());
						cfg1 = AppConfig.readDeviceCfgInfo(deviceId);
						cfg2 = AppConfig.getAppConfig(mcontext);
						// Plain settings and camera image settings are tracked in separate success
						// and failure lists, because each kind gets its own toasts.
						ArrayList<String> successNames = new ArrayList<String>();
						ArrayList<String> cameraSuccessNames = new ArrayList<String>();
						ArrayList<String> failNames = new ArrayList<String>();
						ArrayList<String> cameraFailNames = new ArrayList<String>();
						String name;
						JsonArrayUtils keys = js.names();
						int returnValue = 1;
						// Each key is handled on its own. A value of 0 or more means accepted, and
						// -1 means failed, with the pending value kept for a later resend. Any
						// other negative value also counts as a failure. A JsonException for one
						// key is printed and the loop moves on.
						for(int i = 0; i < keys.length(); ++i)	
						{
							//单个设置项出错时只打印异常，继续处理下一项
							try {
								name = (String)keys.get(i);
								returnValue = js.getInt(name);
								switch(name) {
									case "workMode":
									{
										String displayName = mcontext.getString(R.string.work_mode);
										if(returnValue >= 0) {
											Object value = cfg1.remove(name);
											// An accepted key with no pending value gets no toast
											// entry, and continue moves straight to the next key.
											if(value == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											String serverHandle = AppConfig.getClientHandle(DeviceListManager.getInstance().getWorkServerByDeviceId(deviceId));
											// Mode 1 subscribes to the device topic built from
											// DeviceMYSubTopic[1]. Modes 0 and 2 unsubscribe from
											// that topic and from deviceId/video. The handle used
											// is the client handle of the device's work server.
											int mode = (int) value;
											switch(mode) {
												case 1:
													cfg2.setWorkMode(deviceId, (Integer)value);
													String topic = deviceId + "/" + MessageTopicConstantValue.DeviceMYSubTopic[1];
													AppContext.subscribe(serverHandle, topic, 0);
													break;
													
												case 0:
												case 2:
													cfg2.setWorkMode(deviceId, (Integer)value);
													String video = deviceId + "/video";
													String sleep = deviceId + "/" + MessageTopicConstantValue.DeviceMYSubTopic[1];
													AppContext.unsubscribe(serverHandle, video);
													AppContext.unsubscribe(serverHandle, sleep);
													break;
													
												default:
													Log.d(TAG, "unknow work mode setting");
													break;
											}
											// Reached for every mode, including unknown ones that
											// only log, so an unknown mode still counts as a
											// success.
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
											
										}else if(returnValue == -1){
											Log.d(TAG, name +" set failed, need to set it next time");
											failNames.add(displayName);
										}else {
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
											failNames.add(displayName);
										}
									}
									break;
									
									case "videoResolution":
									case "videoFrameRate":
									{
										String displayName = mcontext.getString(R.string.video_mode);
										if(returnValue >= 0) {
											// Resolution and frame rate share one handler. Both
											// pending values are removed on the first of the two
											// keys, so the second key finds null and is skipped,
											// and the pair yields a single toast entry.
											Object value1 = cfg1.remove("videoResolution");
											Object value2 = cfg1.remove("videoFrameRate");
											if(value1 == null || value2 == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											int videoMode;
											int resolution = (int) value1;
											int frame = (int) value2;
											// Pairs map to stored video modes: (1, 10) gives 0,
											// (0, 10) gives 1, (0, 1) gives 2. Any other pair
											// counts as a failure even though the device accepted
											// it.
											if(resolution == 1 && frame == 10) {
												videoMode = 0;
											}else if(resolution == 0 && frame == 10) {
												videoMode = 1;
											}else if(resolution == 0 && frame == 1) {
												videoMode = 2;
											}else {
												failNames.add(displayName);
												Log.d(TAG, name + " set failed, unknow configure data, " 
												+ "resolution = " + (resolution == 0 ? "320*240" : "640*480") + ", "
												+ "frame_rate = " + value2 + "fps");
												continue;
											}
											cfg2.setVideoMode(deviceId, videoMode);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
											
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name +" set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "playbackTime":
									{
										String displayName = mcontext.getString(R.string.video_playback_time);
										if(returnValue >= 0) {
											// maxTimeout is removed along with playbackTime
											// whenever the device accepts the key, even if
											// playbackTime itself has no pending value.
											Object value = cfg1.remove(name);
											cfg1.remove("maxTimeout");
											if(value == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											int time = (int) value;
											// Seconds map to stored indexes: 10 gives 0, 20 gives
											// 1, 30 gives 2, and 0 gives 3. Any other value is
											// reported as a failure.
											switch(time) {
											case 10:
												cfg2.setPlaybackTime(deviceId, 0);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;

											case 20:
												cfg2.setPlaybackTime(deviceId, 1);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;

											case 30:
												cfg2.setPlaybackTime(deviceId, 2);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;
										
											case 0:
												cfg2.setPlaybackTime(deviceId, 3);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;
											
											default:
												failNames.add(displayName);
												Log.d(TAG, name + " set failed, unknow configure data, " 
												+ "playbackTime = " + value);
												break;
											}
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "ringingTime":
									{
										String displayName = mcontext.getString(R.string.ringingTime);
										if(returnValue >= 0) {
											Object value = cfg1.remove(name);
											if(value == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											int ringingTime = (int) value;
											// Ringing seconds map to stored indexes: 10, 15, 20
											// and 30 give 0 to 3. Any other value is a failure.
											switch(ringingTime) {
											case 10:
												cfg2.setRingTime(deviceId, 0);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;
												
											case 15:
												cfg2.setRingTime(deviceId, 1);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;
												
											case 20:
												cfg2.setRingTime(deviceId, 2);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;
												
											case 30:
												cfg2.setRingTime(deviceId, 3);
												successNames.add(displayName);
												Log.d(TAG, name + " set successfully");
												break;

											default:
												failNames.add(displayName);
												Log.d(TAG, name + " set failed, unknow configure data, " 
												+ "ringingTime = " + value);
												break;
											}
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "doorOpenSensitivity":
									{
										String displayName = mcontext.getString(R.string.doorOpenAlarmingSensitivity);
										if(returnValue >= 0) {
											Object doorOpenSensitivity = cfg1.remove(name);
											if(doorOpenSensitivity == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setDoorOpenSensitivity(deviceId, (Integer)doorOpenSensitivity);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "nightSensitivity":
									{
										String displayName = mcontext.getString(R.string.nightVisionSensitivity);
										if(returnValue >= 0) {
											Object nightSensitivity = cfg1.remove(name);
											if(nightSensitivity == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setNightSensitivity(deviceId, (Integer)nightSensitivity);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "usageScene":
									{
										String displayName = mcontext.getString(R.string.usage_scene);
										if(returnValue >= 0) {
											Object usageScene = cfg1.remove(name);
											if(usageScene == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setUsageScene(deviceId, (Integer)usageScene);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "nightBrightness":
									{
										String displayName = mcontext.getString(R.string.nightVisionBrightness);
										if(returnValue >= 0) {
											Object nightBrightness = cfg1.remove(name);
											if(nightBrightness == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setNightBrightness(deviceId, (Integer)nightBrightness);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									// The camera image settings (day and night brightness,
									// contrast, saturation, tone, gamma and gain) go into the
									// camera lists. These produce one generic toast each and do
									// not name the items.
									case "cameraDayBrightness":
									{
										String displayName = mcontext.getString(R.string.day_brightness);
										if(returnValue >= 0) {
											Object cameraDayBrightness = cfg1.remove(name);
											if(cameraDayBrightness == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraDayBrightness(mcontext, deviceId, (Integer)cameraDayBrightness);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraDayContrastRatio":
									{
										String displayName = mcontext.getString(R.string.day_contrast_ratio);
										if(returnValue >= 0) {
											Object cameraDayContrastRatio = cfg1.remove(name);
											if(cameraDayContrastRatio == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraDayContrastRatio(mcontext, deviceId, (Integer)cameraDayContrastRatio);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;

									case "cameraDaySaturation":
									{
										String displayName = mcontext.getString(R.string.day_saturation);
										if(returnValue >= 0) {
											Object cameraDaySaturation = cfg1.remove(name);
											if(cameraDaySaturation == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraDaySaturation(mcontext, deviceId, (Integer)cameraDaySaturation);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraDayTone":
									{
										String displayName = mcontext.getString(R.string.day_tone);
										if(returnValue >= 0) {
											Object cameraDayTone = cfg1.remove(name);
											if(cameraDayTone == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraDayTone(mcontext, deviceId, (Integer)cameraDayTone);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraDayGamma":
									{
										String displayName = mcontext.getString(R.string.day_gamma);
										if(returnValue >= 0) {
											Object cameraDayGamma = cfg1.remove(name);
											if(cameraDayGamma == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraDayGamma(mcontext, deviceId, (Integer)cameraDayGamma);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraDayGain":
									{
										String displayName = mcontext.getString(R.string.day_gain);
										if(returnValue >= 0) {
											Object cameraDayGain = cfg1.remove(name);
											if(cameraDayGain == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraDayGain(mcontext, deviceId, (Integer)cameraDayGain);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraNightBrightness":
									{
										String displayName = mcontext.getString(R.string.night_brightness);
										if(returnValue >= 0) {
											Object cameraNightBrightness = cfg1.remove(name);
											if(cameraNightBrightness == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraNightBrightness(mcontext, deviceId, (Integer)cameraNightBrightness);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraNightContrastRatio":
									{
										String displayName = mcontext.getString(R.string.night_contrast_ratio);
										if(returnValue >= 0) {
											Object cameraNightContrastRatio = cfg1.remove(name);
											if(cameraNightContrastRatio == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraNightContrastRatio(mcontext, deviceId, (Integer)cameraNightContrastRatio);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraNightSaturation":
									{
										String displayName = mcontext.getString(R.string.night_saturation);
										if(returnValue >= 0) {
											Object cameraNightSaturation = cfg1.remove(name);
											if(cameraNightSaturation == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraNightSaturation(mcontext, deviceId, (Integer)cameraNightSaturation);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraNightTone":
									{
										String displayName = mcontext.getString(R.string.night_tone);
										if(returnValue >= 0) {
											Object cameraNightTone = cfg1.remove(name);
											if(cameraNightTone == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraNightTone(mcontext, deviceId, (Integer)cameraNightTone);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "cameraNightGamma":
									{
										String displayName = mcontext.getString(R.string.night_gamma);
										if(returnValue >= 0) {
											Object cameraNightGamma = cfg1.remove(name);
											if(cameraNightGamma == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraNightGamma(mcontext, deviceId, (Integer)cameraNightGamma);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
								
									case "cameraNightGain":
									{
										String displayName = mcontext.getString(R.string.night_gain);
										if(returnValue >= 0) {
											Object cameraNightGain = cfg1.remove(name);
											if(cameraNightGain == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setCameraNightGain(mcontext, deviceId, (Integer)cameraNightGain);
											cameraSuccessNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											cameraFailNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											cameraFailNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "433Width":
									{
										String displayName = mcontext.getString(R.string.doorbell_signal_width);
										if(returnValue >= 0) {
											Object signalWidth = cfg1.remove(name);
											if(signalWidth == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.set433SignalWidth(deviceId, (Integer) signalWidth);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									break;
									
									case "batteryType":
									{
										String displayName = mcontext.getString(R.string.select_battery);
										if(returnValue >= 0) {
											Object batteryType = cfg1.remove(name);
											if(batteryType == null) {
												Log.d(TAG, name + " set successful, but the configure in file is null");
												continue;
											}
											cfg2.setBatteryType(deviceId, (Integer) batteryType);
											successNames.add(displayName);
											Log.d(TAG, name + " set successfully");
										}else if(returnValue == -1){
											failNames.add(displayName);
											Log.d(TAG, name + " set failed, need to set it next time");
										}else {
											failNames.add(displayName);
											Log.d(TAG, "unknow return data, " + name + " = " + returnValue);
										}
									}
									
									break;
									
									// Keys not listed above are ignored and stay in the pending
									// file.
									default:
										break;
								}
							} catch (JsonException e) {
								e.printStackTrace();
							}
						}
						
						// Saved once after the loop, so accepted keys leave the file in a single
						// write while failed keys remain for the next resend.
						AppConfig.saveDeviceCfgInfo(deviceId, cfg1);
						StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_SET_CONFIGURE, deviceId, null);
						String message = "";
						// Success toast: a single item gives its name plus the set_successfully
						// text. Several items give a count instead, so 3 accepted items produce 3
						// followed by the items_set_successfully text.
						if(!successNames.isEmpty()){
							if(successNames.size() == 1) {
								message += successNames.get(0) + " " + mcontext.getString(R.string.set_successfully);
							} else {
								message += successNames.size() + " " + mcontext.getString(R.string.items_set_successfully);
							}
							AppContext.showToastLong(message);
						} 
						// Camera successes and camera failures can each show their own toast from
						// the same reply.
						if(!cameraSuccessNames.isEmpty()){
							message = mcontext.getString(R.string.camera_parameters_set_successfully);
							AppContext.showToastLong(message);
						}
						if(!cameraFailNames.isEmpty()){
							message = mcontext.getString(R.string.camera_parameters_set_failed);
							AppContext.showToastLong(message);
						} 
						// Failed names are joined with spaces and followed by the set_failed text
						// in a single toast.
						if(!failNames.isEmpty()){
							message = "";
							for(String tips : failNames) {
								message += tips + " ";
							}
							if(!message.equals("")){
								message += mcontext.getString(R.string.set_failed);
								AppContext.showToastLong(message);
							}
						}
					} catch (JsonException e) {
						// A payload that is not JSON leaves the pending file unchanged and
						// notifies no observers.
						Log.d(TAG, "[MQTT]the data device returned is not a json data");
					}
					break;
					
				case STATE_MONITOR_OPEN://监护设置
					{
						// Here success is 0 in the first payload byte, unlike the door-open reply,
						// where success is 1.
						if (response[contentindex + start + 6] == 0) {
							AppContext.showToast(R.string.monitor_mode_set_success);
							// Starts as an empty object, so a missing MonitorModeCfg entry still
							// leaves an object to read from.
							JsonObject monitorCfg = new JsonObject();
							AppConfig appConfig = AppConfig.getAppConfig(mcontext);
							JsonObject js = AppConfig.readDeviceCfgInfo(deviceId);
							try {
								monitorCfg = js.getJsonObject("MonitorModeCfg");
							} catch (JsonException e) {
								e.printStackTrace();
							}
							
							boolean monitoringOpen = monitorCfg.optBoolean("switch");
							appConfig.setMonitorMode(deviceId, monitoringOpen);
							
							if(monitoringOpen) {
								try {
									// Interval seconds map to stored indexes: 20, 30, 60 and 120
									// give 0 to 3. Other values and a missing key keep the
									// previous setting.
									switch(monitorCfg.getInt("timeInterval")) {
										case 20:
											appConfig.setMonitorTimeInterval(deviceId, 0);
											break;

										case 30:
											appConfig.setMonitorTimeInterval(deviceId, 1);
											break;

										case 60:
											appConfig.setMonitorTimeInterval(deviceId, 2);
											break;

										case 120:
											appConfig.setMonitorTimeInterval(deviceId, 3);
											break;

										default:
											break;
									}
								} catch(JsonException e2) {
									//缺少该字段时保持原设置
								}
								
								try {
									// Timeout seconds map to stored indexes: 30, 60, 120 and 180
									// give 0 to 3, with the same fallback.
									switch(monitorCfg.getInt("timeout")) {
										case 30:
											appConfig.setMonitorTimeOut(deviceId, 0);
											break;

										case 60:
											appConfig.setMonitorTimeOut(deviceId, 1);
											break;

										case 120:
											appConfig.setMonitorTimeOut(deviceId, 2);
											break;

										case 180:
											appConfig.setMonitorTimeOut(deviceId, 3);
											break;

										default:
											break;
									}
								} catch(JsonException e2) {
									//缺少该字段时保持原设置
								}
								
								// A missing repeat or timeBucket falls back to the stored value,
								// which is then written back unchanged.
								byte repeatDate = (byte) monitorCfg.optInt("repeat", appConfig.getMonitorTimeRepeatDate(deviceId));
								String timeBucket = monitorCfg.optString("timeBucket", appConfig.getMonitorTimeBucket(deviceId));
								appConfig.setMonitorTimeRepeatDate(deviceId, repeatDate);
								appConfig.setMonitorTimeBucket(deviceId, timeBucket);
							}
							
							// Removing MonitorModeCfg stops a later battery report from sending it
							// again. On a failed reply the entry stays pending.
							js.remove("MonitorModeCfg");
							AppConfig.saveDeviceCfgInfo(deviceId, js);
							
							StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_MONITOR_OPEN, deviceId, null);
						}
						else {
							AppContext.showToast(R.string.monitor_mode_set_fail);
						}
					}
					break;
					
				case STATE_START_MONITOR:
					// 0 means the device started monitoring. The app then clears its own
					// monitoring flag and notifies observers.
					if (response[contentindex + start + 6] == 0) {
						AppContext.showToast(R.string.start_monitoring_successful);
						AppConfig.getAppConfig(mcontext).setMonitoring(deviceId, false);
						StateMessageReceivedSubject.getInstance().notifyObserversMessageReceived(STATE_START_MONITOR, deviceId, null);
					}
					else {
						AppContext.showToast(R.string.start_monitoring_failed);
					}
					break;
					
				default: 
					Log.i(TAG, "[MQTT]parse universal msg");
					// Other record types go to the inherited parser, together with the record's
					// absolute offset.
					PARSE_UNIVERSAL_REV_STATE_MSG(response, deviceId, contentindex + start);
					break;
				}
			} else {
				// A record without the marker is logged and skipped, but its length still moves
				// the loop forward.
				Log.d(TAG, "[MQTT]not a ACK, needn't parse the message");
			}
			// Advances past the six header bytes and the payload, including for skipped and
			// unknown records.
			contentindex += 6 + tempcontentlen;
		}
	}
	
	/****set door open params****BEGIN*****************/
	public byte[] generateDoorOpenParameters(boolean sound, 
			int timeStart, int timeOver, byte repeatDate) {
		// Door-open payload layout: byte 0 is 1 for enabled, byte 1 the sound flag, bytes 2 and 3
		// the start hour and minute, bytes 4 and 5 the end hour and minute, byte 6 the repeat
		// byte. Times are minutes of the day, converted by TimeZoneUtil.getGMT before they are
		// split.
		byte[] result = new byte[7];
		result[0] = 0x01;
		result[1] = (byte)(sound == true ? 1 : 0);
		int gmtStart = TimeZoneUtil.getGMT(timeStart);
		int gmtOver = TimeZoneUtil.getGMT(timeOver);
		// Equal converted start and end times mean the whole day, sent as 00:00 to 24:00.
		if (gmtStart == gmtOver) {
			result[2] = 0;
			result[3] = 0;
			result[4] = 24;
			result[5] = 0;
		}
		else {
			// Converted minutes are split into hour and minute, so 90 gives 1 and 30.
			result[2] = (byte)(gmtStart / 60);
			result[3] = (byte)(gmtStart % 60);
			result[4] = (byte)(gmtOver / 60);
			result[5] = (byte)(gmtOver % 60);
		}
		result[6] = repeatDate;
		return result;
	}
	/****set door open params****END*******************/
	
	/****set monitor params****BEGIN*****************/
	public byte[] generateMonitorOpenParameters(int timeInterval, int timeout, int timeStart, int timeOver, byte repeatDate) {
		// Monitor payload layout: byte 0 is 1, bytes 1 and 2 the interval, bytes 3 and 4 the
		// timeout, each as high then low byte. Bytes 5 to 8 hold the converted start and end as
		// hour and minute, and byte 9 is the repeat byte.
		byte[] result = new byte[10];
		result[0] = 0x01;
		
		// An interval of 300 gives bytes 1 and 44. Values fit in the two bytes only if they are
		// below 65536.
		result[1] = (byte)(timeInterval / 256);
		result[2] = (byte)(timeInterval % 256);
		
		result[3] = (byte)(timeout / 256);
		result[4] = (byte)(timeout % 256);
		
		int gmtStart = TimeZoneUtil.getGMT(timeStart);
		int gmtOver = TimeZoneUtil.getGMT(timeOver);
		// Same whole-day rule as in the door-open payload.
		if (gmtStart == gmtOver) {
			result[5] = 0;
			result[6] = 0;
			result[7] = 24;
			result[8] = 0;
		}
		else {
			result[5] = (byte)(gmtStart / 60);
			result[6] = (byte)(gmtStart % 60);
			result[7] = (byte)(gmtOver / 60);
			result[8] = (byte)(gmtOver % 60);
		}
		result[9] = repeatDate;
		return result;
	}
	/****set monitor params****END*****************/
	
	/****set motionDetect params****BEGIN*****************/
	public byte[] generateMotionDetectParameters(int detectTime, int timeStart, int timeOver, byte repeatDate) {
		// Motion-detect payload layout: byte 0 is 1, bytes 1 and 2 the detection time as high then
		// low byte, bytes 3 to 6 the time window as in the door-open payload, byte 7 the repeat
		// byte.
		byte[] result = new byte[8];
		result[0] = 0x01;
		result[1] = (byte)(detectTime / 256);
		result[2] = (byte)(detectTime % 256);
		int gmtStart = TimeZoneUtil.getGMT(timeStart);
		int gmtOver = TimeZoneUtil.getGMT(timeOver);
		if (gmtStart == gmtOver) {
			result[3] = 0;
			result[4] = 0;
			result[5] = 24;
			result[6] = 0;
		}
		else {
			result[3] = (byte)(gmtStart / 60);
			result[4] = (byte)(gmtStart % 60);
			result[5] = (byte)(gmtOver / 60);
			result[6] = (byte)(gmtOver % 60);
		}
		result[7] = repeatDate;
		return result;
	}
	/****set motionDetect params****END*****************/
	
	/****set Regular Monitor params****BEGIN*****************/
	public byte[] generateRegularMonitorOpenParameters(int onceDuration, String time, byte repeatDate, int repeatNumEveryDay) {
		// time holds HH:MM entries separated by semicolons. The payload is 5 bytes plus 2 per
		// entry, so 08:00;20:30 gives 9 bytes.
		String[] times = time.split(";");
		int len = times.length;
		byte[] result = new byte[3 + 2 + 2 * len];
		result[0] = 0x01;
		// Byte 1 is the repeat byte, byte 2 the number of runs per day, and bytes 3 and 4 the
		// duration as high then low byte. repeatNumEveryDay is written as given and is not checked
		// against the number of entries.
		result[1] = repeatDate;
		result[2] = (byte) repeatNumEveryDay;
		
		result[3] = (byte) (onceDuration / 256);
		result[4] = (byte) (onceDuration % 256);
		
		for(int i = 0; i < len; ++i) {
			String[] values = times[i].split(":");
			// Each entry becomes minutes of the day (20:30 gives 1230), then goes through getGMT
			// and is stored as hour and minute from byte 5 on. An entry without a colon throws
			// ArrayIndexOutOfBoundsException.
			int timeStart = Integer.parseInt(values[0]) * 60 + Integer.parseInt(values[1]);
			
			int gmtStart = TimeZoneUtil.getGMT(timeStart);
			result[3 + 2 + 2 * i] = (byte) (gmtStart / 60);
			result[3 + 2 + 2 * i + 1] = (byte) (gmtStart % 60);
		}
		
		return result;
	}
	/****set Regular Monitor params****END*****************/
	
	/****set door open params****BEGIN*****************/
	public void publishDoorOpen(final String deviceId, JsonObject config) throws JsonException {
		// Builds a payload from a pending doorOpenCfg entry and publishes it under
		// STATE_DOOR_OPEN, 0x85. A missing field throws JsonException to the caller.
		byte[] content = null;
	    boolean isDoorOpen = config.getBoolean("switch");
	    if (true == isDoorOpen) {
	    	// time holds the start and end as four colon-separated numbers. 08:00:22:30 gives a
	    	// start of 480 and an end of 1350 minutes.
	    	String timeString = config.get("time").toString();
	    	boolean isPronounce = config.getBoolean("sound");
	    	byte durationTime = (byte) config.getInt("repeat");
	    	
	    	String[] arrStrings = timeString.split(":");
	    	int start = Integer.parseInt(arrStrings[0]) * 60 + Integer.parseInt(arrStrings[1]);
	    	int end = Integer.parseInt(arrStrings[2]) * 60 + Integer.parseInt(arrStrings[3]);
	    	
	    	content = this.generateDoorOpenParameters(isPronounce, start, end, durationTime);
	    } else {
	    	// When switched off, the payload is the single byte 0x00 and no other field is read.
	    	content = new byte[] { 0x00 };
	    }
	    this.publish(STATE_DOOR_OPEN, deviceId, content);
	}
	/****set door open params****END*****************/
	
	/****set monitor params****BEGIN*****************/
	public void publishMonitor(final String deviceId, JsonObject config) throws JsonException {
		byte[] content = null;
		// Same pattern for MonitorModeCfg, with the window taken from timeBucket and the result
		// published under STATE_MONITOR_OPEN, 0x87.
		boolean isMonitor = config.getBoolean("switch");
		if (true == isMonitor) {
			int timeInterval = config.getInt("timeInterval");
			int timeout = config.getInt("timeout");
			String timeString = config.get("timeBucket").toString();
			byte repeatDate = (byte) config.getInt("repeat");
			
			String[] arrStrings = timeString.split(":");
	    	int start = Integer.parseInt(arrStrings[0]) * 60 + Integer.parseInt(arrStrings[1]);
	    	int end = Integer.parseInt(arrStrings[2]) * 60 + Integer.parseInt(arrStrings[3]);
			
			content = this.generateMonitorOpenParameters(timeInterval, timeout, start, end, repeatDate);
		} else {
			content = new byte[] { 0x00 };
		}
		this.publish(STATE_MONITOR_OPEN, deviceId, content);
	}
	/****set monitor params****END*****************/
	
	/****set motionDetect params****BEGIN*****************/
	public void publishMotionDetect(final String deviceId, final JsonObject config) throws JsonException {
		byte[] content = null;
		boolean isMotionDetect = config.getBoolean("switch");
		if (true == isMotionDetect) {
			// Reads the motion-detect settings and publishes them under STATE_MONITOR_OPEN + 2,
			// which is 0x89.
			int motionDetctTime = config.getInt("motionDetectTime");
			String timeString = config.get("time").toString();
			byte repeatDate = (byte) config.getInt("repeat");
			
			String[] arrStrings = timeString.split(":");
	    	int start = Integer.parseInt(arrStrings[0]) * 60 + Integer.parseInt(arrStrings[1]);
	    	int end = Integer.parseInt(arrStrings[2]) * 60 + Integer.parseInt(arrStrings[3]);
	    	
			content = generateMotionDetectParameters(motionDetctTime, start, end, repeatDate);
		} else {
			content = new byte[] { 0x00 };
		}
		this.publish(STATE_MONITOR_OPEN + 2, deviceId, content);
	}
	/****set motionDetect params****END*****************/
	
	/****set Regular Monitor params****BEGIN*****************/
	public void publishRegularMonitor(final String deviceId, final JsonObject config) throws JsonException {
		byte[] content = null;
		boolean isRegularMonitor = config.getBoolean("switch");
		if (true == isRegularMonitor) {
			// Reads the regular-monitor settings: timeout is the length of each run, number the
			// runs per day, and time the semicolon-separated list of start times. The result is
			// published under STATE_MONITOR_OPEN + 3, which is 0x8A.
			int timeOnce = config.getInt("timeout");
			String timeString = config.get("time").toString();
			byte repeatDate = (byte) config.getInt("repeat");
			int repeatTimes = config.getInt("number");
			
			content = generateRegularMonitorOpenParameters(timeOnce, timeString, repeatDate, repeatTimes);
		} else {
			content = new byte[] { 0x00 };
		}
		this.publish(STATE_MONITOR_OPEN + 3, deviceId, content);
	}
	/****set Regular Monitor params****END*****************/
	
	@Override
	public void PARSE_REV_STATE_MSG(byte[] response, String deviceId) {
		// Entry point for one received frame. A frame shorter than 16 bytes, or one rejected by
		// the inherited isMsgValid, is only logged. Bytes 12 to 15 hold the content length.
		Log.i(TAG, "receive:" + ByteArrayUtils.byteArray2String(response, 0, response.length));
		if (response.length < 16) {
			Log.d(TAG, "[MQTT]received message is too short");
		} else if (!isMsgValid(response)) {
			Log.d(TAG, "[MQTT]msg is not valid");
		} else {
			int contentlen = 0;
			int index = 0;
			byte[] contentlenTemp = new byte[4];
			System.arraycopy(response, 12, contentlenTemp, 0, 4);
			
			//长度字段最高位为1时，内容从第18字节开始
			if((response[12] & 0x80) != 0) {
				// The top bit of byte 12 is a flag, not part of the length. It is cleared on the
				// copy so it does not inflate the length, and it moves the content start from 16
				// to 18: 0x80 00 00 0D with the flag becomes 0x00 00 00 0D.
				contentlenTemp[0] &= 0x7f;
				contentlen = ByteArrayUtils.byteArrayToInt(contentlenTemp, 0, contentlenTemp.length);
				index = 18;
			} else {
				contentlen = ByteArrayUtils.byteArrayToInt(contentlenTemp, 0, contentlenTemp.length);
				index = 16;
			}
			// contentindex starts at 0, and the record offsets are measured from index.
			PARSE_REV_STATE_MSG(response, deviceId, 0, contentlen, index);
		}
	}
}
