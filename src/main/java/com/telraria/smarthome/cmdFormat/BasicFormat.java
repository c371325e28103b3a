/*
 * Builds and parses the binary frames exchanged with devices over MQTT. Each frame has an 18-byte
 * common header (0x5B, timestamp, 0x5D, MAC, flagged length, 16-bit checksum), then a 6-byte
 * command sub-header (0xBB, 0x00, two type bytes, two length bytes) and an optional JSON payload.
 * GET_UNIVERSAL_SEND_MSG_FORMAT fills the sub-header and payload. generateUniversalPart then
 * writes the common header from the shared Timestamp, MACaddress, Msglength and Verify arrays, so
 * getLocalMac must have run for the sender MAC to be non-zero. Incoming frames are checked by
 * isMsgValid (checksum and addressee) and decoded by PARSE_UNIVERSAL_REV_STATE_MSG, which updates
 * app-wide state, notifies observers or sends follow-up commands through publish; subclasses
 * format the command types outside the universal set.
 */
package com.telraria.smarthome.cmdFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;
import com.telraria.smarthome.stunservice.SendUDPRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.JsonException;
import unnamed.JsonObject;

public abstract class BasicFormat {
	public static String TAG = "BasicFormat";

	public static final boolean isNewVersion = true;
	/**
	 * Seconds since the epoch as 4 bytes; overwritten on every GET_UNIVERSAL_SEND_MSG_FORMAT call
	 * and copied into header bytes 1-4.
	 */
	public byte[] Timestamp = new byte[4];// 时间戳
	/**
	 * Sender MAC written to header bytes 6-11; it stays all zero until getLocalMac fills it, and
	 * isMsgValid compares incoming frames against it.
	 */
	public byte[] MACaddress = new byte[6];// MAC地址,6个字节
	/**
	 * Scratch copy of the header length field; generateUniversalPart rewrites all four bytes each
	 * time.
	 */
	public byte[] Msglength = new byte[4];
	public final int msgLenPos = 12;
	/**
	 * Offset of the two checksum bytes; getVerify and isMsgValid set it back to 16 before use.
	 */
	public int verifyPos = 16;
	public byte[] Verify = new byte[2];// 校验字节,最后两个Byte
	/**
	 * Offset where the command sub-header begins, just after the 18-byte common header.
	 */
	public static final int contentStart = 18;

	/**
	 * Command type codes written into sub-header bytes 20-21; the STATE_ codes below reuse the
	 * same numbers for the matching replies.
	 */
	public static final int CMD_READ_DEVICE_INFO = 1;
	public static final int CMD_WRITE_DEVICE_CFG = 2;
	public static final int CMD_OTA = 3;
	public static final int CMD_RESET = 4;
	public static final int CMD_GET_NAT_INFO = 5;
	public static final int CMD_NAT_DIG_HOLE = 6;
	public static final int CMD_QUERY_WORK_SERVER = 7;

	public static final int STATE_READ_DEVICE_INFO = 1;
	public static final int STATE_WRITE_DEVICE_CFG = 2;
	public static final int STATE_OTA = 3;
	public static final int STATE_RESET = 4;
	public static final int STATE_NAT_INFO = 5;
	public static final int STATE_NAT_DIG_HOLE = 6;
	public static final int STATE_QUERY_WORK_SERVER = 7;

	public Context mcontext;

	/**
	 * Empty marker type; both publish methods pass null wherever a monitor is expected.
	 */
	class Monitor {// 类型监视器
	}

	public Monitor monitor_read;
	public Monitor monitor_write;
	public Monitor monitor_ota;
	public Monitor monitor_reset;
	public Monitor monitor_get;
	public Monitor monitor_dig;
	public Monitor monitor_query;
	/**
	 * Wi-Fi credentials sent by the write-config command; when config_pwd is null both are
	 * replaced by fixed defaults before the frame is built.
	 */
	public String config_ssid = null;
	public String config_pwd = null;

	public abstract byte[] GET_SEND_MSG_FORMAT(int type, Monitor monitor,
												  byte[] msg);

	public abstract void PARSE_REV_STATE_MSG(byte[] msg, String deviceID);

	/**
	 * Builds a complete outgoing frame for a universal command: the sub-header goes at bytes
	 * 18-23, any payload from 24, and generateUniversalPart then fills bytes 0-17. For an OTA call
	 * with a 10-byte msg the buffer is 34 bytes and the header length field holds 16.
	 */
	public final byte[] GET_UNIVERSAL_SEND_MSG_FORMAT(int type,
														 Monitor monitor, byte[] msg) {
		byte[] sendBuffer = null;
		// Truncated to int so it fits the 4-byte timestamp; it must be set before
		// generateUniversalPart, which copies it.
		int result = (int) (System.currentTimeMillis() / 1000);
		Timestamp = Utils.intToByteArray(result);// 时间戳

		switch (type) {
			// Literals 5 and 6 are the values of CMD_GET_NAT_INFO and CMD_NAT_DIG_HOLE; like OTA,
			// both carry msg unchanged as payload.
			case 5:
				sendBuffer = new byte[msg.length + 6 + 18];
				sendBuffer[18] = (byte) 0xBB;
				sendBuffer[19] = (byte) 0x00;
				sendBuffer[20] = (byte) 0x00;
				sendBuffer[21] = (byte) 0x05;
				// Payload length as two big-endian bytes; the byte casts keep only the low 16
				// bits.
				sendBuffer[22] = (byte) (msg.length >> 8);
				sendBuffer[23] = (byte) msg.length;
				System.arraycopy(msg, 0, sendBuffer, 18 + 6, msg.length);
				// The length passed excludes the 18-byte common header but includes the 6-byte
				// sub-header.
				generateUniversalPart(sendBuffer, msg.length + 6);
				break;
			case 6:
				sendBuffer = new byte[msg.length + 6 + 18];
				sendBuffer[18] = (byte) 0xBB;
				sendBuffer[19] = (byte) 0x00;
				sendBuffer[20] = (byte) 0x00;
				sendBuffer[21] = (byte) 0x06;
				sendBuffer[22] = (byte) (msg.length >> 8);
				sendBuffer[23] = (byte) msg.length;
				System.arraycopy(msg, 0, sendBuffer, 18 + 6, msg.length);
				generateUniversalPart(sendBuffer, msg.length + 6);
				break;
			case CMD_OTA:
				sendBuffer = new byte[msg.length + 6 + 18];
				sendBuffer[18] = (byte) 0xBB;
				sendBuffer[19] = (byte) 0x00;
				sendBuffer[20] = (byte) 0x00;
				sendBuffer[21] = (byte) 0x03;
				sendBuffer[22] = (byte) (msg.length >> 8);
				sendBuffer[23] = (byte) msg.length;
				System.arraycopy(msg, 0, sendBuffer, 18 + 6, msg.length);
				generateUniversalPart(sendBuffer, msg.length + 6);
				break;
			// Reset and read-info carry no payload, so msg is ignored here and may be null; the
			// length field is 6.
			case CMD_RESET:
				sendBuffer = new byte[6 + 18];
				sendBuffer[18] = (byte) 0xBB;
				sendBuffer[19] = (byte) 0x00;
				sendBuffer[20] = (byte) 0x00;
				sendBuffer[21] = (byte) 0x04;
				sendBuffer[22] = (byte) (0 >> 8);
				sendBuffer[23] = (byte) 0;
				generateUniversalPart(sendBuffer, 0x06);
				break;
			case CMD_READ_DEVICE_INFO:
				sendBuffer = new byte[6 + 18];
				sendBuffer[18] = (byte) 0xBB;
				sendBuffer[19] = (byte) 0x00;
				sendBuffer[20] = (byte) 0x00;
				sendBuffer[21] = (byte) 0x01;
				sendBuffer[22] = (byte) (0 >> 8);
				sendBuffer[23] = (byte) 0;
				generateUniversalPart(sendBuffer, 0x06);
				break;
			case CMD_WRITE_DEVICE_CFG:
				// Both credentials are replaced together, keyed only on the password being null.
				if (config_pwd == null) {
					config_pwd = "test123456";
					config_ssid = "example2";
				}
				JsonObject obj_config = null;
				byte[] content = null;
				try {
					obj_config = new JsonObject();
					obj_config.put("ssid", config_ssid);
					obj_config.put("passwd", config_pwd);
					// JSON of the form {"ssid":...,"passwd":...} encoded as UTF-8; its byte count,
					// not its character count, goes in the length field.
					content = obj_config.toString().getBytes("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				int length = content.length;
				sendBuffer = new byte[6 + length + 18];
				sendBuffer[18] = (byte) 0xBB;
				sendBuffer[19] = (byte) 0x00;
				sendBuffer[20] = (byte) 0x00;
				sendBuffer[21] = (byte) 0x02;
				sendBuffer[22] = (byte) (length >> 8 & 0xFF);
				sendBuffer[23] = (byte) (length & 0xFF);
				System.arraycopy(content, 0, sendBuffer, 24, length);
				generateUniversalPart(sendBuffer, length + 6);
				break;
			default:
				Log.d(TAG, "[MQTT]the TYPE is illegal");
				break;
		}
		Log.i(TAG, "send:"
				+ ByteArrayUtils.byteArray2String(sendBuffer, 0,
				sendBuffer.length));
		return sendBuffer;
	}

	/**
	 * Decodes a reply whose 6-byte sub-header starts at index (normally contentStart): type from
	 * bytes index+2..3, payload length from index+4..5, payload from index+6. Cases that copy a
	 * JSON payload first check it with isContentInBounds and break out on a bad length.
	 */
	@SuppressLint("ResourceType")
	public final void PARSE_UNIVERSAL_REV_STATE_MSG(byte[] msg,
													   String deviceID, int index) {
		// parse common header.
		int type = (msg[index + 2] & 0xFF) << 8 | (msg[index + 3] & 0xFF);
		switch (type) {
			case STATE_READ_DEVICE_INFO:
				Log.d(TAG, "[MQTT]recv type is STATE_READ_DEVICE_INFO:"
						+ STATE_READ_DEVICE_INFO);
				// The leading zero term contributes nothing; the two shifts yield the unsigned
				// 16-bit length, e.g. bytes 0x01,0x2C give 300.
				int len_read = ((0 & 0xFF) << 8) | msg[index + 4] & 0xFF;
				len_read = (len_read << 8) | (msg[index + 5] & 0xFF);
				if (!isContentInBounds(msg, index, len_read)) {
					Log.d(TAG, "[MQTT]content length is illegal:" + len_read);
					break;
				}
				byte[] con_read = new byte[len_read];
				System.arraycopy(msg, index + 6, con_read, 0, len_read);
				// Decoded with the platform default charset.
				String asciiStr_1 = new String(con_read);
				Log.d(TAG, "[MQTT]con length=" + con_read.length);
				JsonObject obj_read = null;
				String ver = null;
				String date = null;
				String ssid = null;
				String passwd = null;
				String mac_addr = null;
				String ip_addr = null;
				// Every field is read with getString, so a missing key throws and skips the log
				// line; the values are only logged, not stored.
				try {
					obj_read = new JsonObject(asciiStr_1);
					ver = obj_read.getString("ver");
					date = obj_read.getString("date");
					ssid = obj_read.getString("ssid");
					passwd = obj_read.getString("passwd");
					mac_addr = obj_read.getString("mac_addr");
					ip_addr = obj_read.getString("ip_addr");
					// the Wi-Fi password is never written to the log
					Log.d(TAG, "ver:" + ver + ", date:" + date + ", ssid:" + ssid
							+ ", passwd" + "******" + ", mac_addr:" + mac_addr
							+ ", ip_addr" + ip_addr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case STATE_WRITE_DEVICE_CFG:
				Log.d(TAG, "[MQTT]recv type is STATE_WRITE_DEVICE_CFG:"
						+ STATE_WRITE_DEVICE_CFG);
				{
					// Status byte directly after the sub-header; any non-zero value resends the
					// write-config command.
					int ret = (msg[index + 6] & 0xFF);

					if (ret != 0) {
						byte[] nullPayload = null;
						// The null payload is ignored for this type, because the frame is rebuilt
						// from config_ssid and config_pwd.
						publish(CMD_WRITE_DEVICE_CFG, deviceID, nullPayload);
						Log.i(TAG, "[MQTT]publish again");
					}
				}
				break;
			case STATE_OTA:
				Log.d(TAG, "[MQTT]recv type is STATE_OTA:" + STATE_OTA);
				Bundle bundle = new Bundle();
				// Replies are only handled when the app's client status for this device is 0;
				// otherwise nothing is notified or published.
				if (AppConfig.getAppConfig(mcontext).getClientStatus(deviceID) != 0) {
					break;
				}
				// Stays -1 if the payload cannot be parsed, and is still reported to observers
				// below.
				int result = -1;
				int len_update = (msg[index + 4]) << 8
						| ((msg[index + 5] & 0xFF));
				if (!isContentInBounds(msg, index, len_update)) {
					Log.d(TAG, "[MQTT]content length is illegal:" + len_update);
					break;
				}
				byte[] con_update = new byte[len_update];
				System.arraycopy(msg, index + 6, con_update, 0, len_update);
				try {
					JsonObject obj = new JsonObject(new String(con_update));
					Log.d(TAG, "[MQTT]OTA info:" + obj.toString());
					// Result codes drive a stored progress record: 0 means the device accepted the
					// command (updating=1 plus receive time), 1 firmware downloaded and rebooting
					// (updating=2), 2 rebooted on new firmware (record removed), negative failed
					// (updating=-1).
					result = obj.getInt("result");
					AppConfig.getAppConfig(mcontext).getDeviceUpdateParams(deviceID);
					JsonObject deviceUpdateJson = new JsonObject();
					if (result == 0) {
						Log.d(TAG, "device receive update command success");
						try {
							deviceUpdateJson.put("updating", 1);
							deviceUpdateJson.put("recv_time",
									System.currentTimeMillis());
							AppConfig.getAppConfig(mcontext)
									.setDeviceUpdateParams(deviceID,
											deviceUpdateJson.toString());
						} catch (JsonException e) {
							e.printStackTrace();
						}
						AppContext
								.showToastLong(R.string.get_command_success_start_download_firmware);
					} else if (result == 1) {
						Log.d(TAG, "device update success, waiting for restart");
						try {
							deviceUpdateJson.put("updating", 2);
							AppConfig.getAppConfig(mcontext)
									.setDeviceUpdateParams(deviceID,
											deviceUpdateJson.toString());
						} catch (JsonException e) {
							e.printStackTrace();
						}
						// Local time in the default locale, stored as the device's previous update
						// time; result 2 stores it again.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						AppConfig.getAppConfig(mcontext)
								.setDevicePreviousUpdateTime(
										deviceID,
										simpleDateFormat.format(new Date()));
						AppContext
								.showToastLong(R.string.firmware_download_success_device_rebooting);
					} else if (result == 2) {
						Log.d(TAG, "device update and restart success");
						// Removes the stored entry keyed by the device ID plus the _device_update
						// suffix.
						AppConfig.getAppConfig(mcontext).remove(
								deviceID + "_device_update");
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						AppConfig.getAppConfig(mcontext)
								.setDevicePreviousUpdateTime(
										deviceID,
										simpleDateFormat.format(new Date()));
						String str_version;
						// optString yields an empty string for a missing version, which is logged
						// and still passed on to the device list.
						str_version = obj.optString("version");
						if (str_version.equals("")) {
							Log.d(TAG, "version received is empty");
						}
						DeviceListManager.getInstance().setFirmwareVersionByDevice(deviceID,str_version);
						AppContext
								.showToastLong(R.string.device_reboot_ok_updating_success);
					} else if (result < 0) {
						try {
							deviceUpdateJson.put("updating", -1);
							AppConfig.getAppConfig(mcontext)
									.setDeviceUpdateParams(deviceID,
											deviceUpdateJson.toString());
						} catch (JsonException e) {
							e.printStackTrace();
						}
						String errMsg = obj.optString("err_msg");
						bundle.putString("ERR_MSG", errMsg);
						Log.d(TAG, "device update failed, result:" + result
								+ ", error message: " + errMsg);
						// Result -1 fails without a toast; other negative codes show the device's
						// error text appended to the localized message.
						if (result != -1) {
							AppContext.showToastLong(mcontext.getString
									(R.string.device_firmware_updating_error) +
									":" + errMsg);
						}
					} else {
						Log.d(TAG, "unknow result value, result:" + result);
					}
				} catch (Exception e) {
					Log.d(TAG, "[MQTT]OTA message get error");
					e.printStackTrace();
				}
				// Observers receive RESULT, plus ERR_MSG for failures, under STATE_OTA.
				bundle.putInt("RESULT", result);
				StateMessageReceivedSubject.getInstance()
						.notifyObserversMessageReceived(STATE_OTA, deviceID,
								bundle);
				// Publishes an empty payload with the retained flag set to the device's state
				// topic once the reply is handled.
				AppContext.publish(deviceID + "/state", "".getBytes(), 0, true, deviceID);
				break;
			case STATE_RESET:
				Log.d(TAG, "[MQTT]recv type is STATE_RESET:" + STATE_RESET);
				// Signed status byte; any non-zero value resends the reset command, whose payload
				// is unused.
				int res_reset = msg[index + 6];
				if (res_reset != 0) {
					Log.d(TAG, "[MQTT]reset the MCU failed");
					byte[] nullPayload = null;
					publish(CMD_RESET, deviceID, nullPayload);
				}
				break;

			case STATE_NAT_INFO:
				Log.d(TAG, "[MQTT]recv type is STATE_NAT_INFO:"
						+ STATE_NAT_INFO);
				// The high byte is used signed here, so a first length byte of 0x80 or more gives
				// a negative length that isContentInBounds rejects.
				int len_ino = (msg[index + 4] << 8 | (msg[index + 5] & 0xFF));
				if (!isContentInBounds(msg, index, len_ino)) {
					Log.d(TAG, "[MQTT]content length is illegal:" + len_ino);
					break;
				}
				byte[] con_info = new byte[len_ino];
				System.arraycopy(msg, index + 6, con_info, 0, len_ino);
				String str_info = new String(con_info);

				JsonObject obj = null;
				try {
					obj = new JsonObject(str_info);
					Log.d(TAG, "[MQTT]device NAT info:" + obj.toString());
					// NATInfo holds a nested JSON document as a string, parsed separately for
					// NATIP, NATPort and NATType.
					JsonObject nat = new JsonObject(obj.getString("NATInfo"));
					String NATIP = nat.getString("NATIP");
					int NATPort = nat.getInt("NATPort");
					int NATType = nat.getInt("NATType");
					// The mapped address is only taken when hasReceived is false, and the flag is
					// cleared afterwards so the next reply is taken.
					if (!AppContext.hasReceived) {
						AppContext.deviceMapIp = NATIP;
						AppContext.deviceMapPort = NATPort;
						AppContext.deviceNATType = NATType;
					}
					AppContext.hasReceived = false;

				} catch (Exception e) {
					Log.d(TAG, "[MQTT]get device natInfo error");
					e.printStackTrace();
				}
				// These run even when parsing failed: step 2 is recorded, a DEVICE_CONNECTING
				// broadcast goes out and net info is marked as obtained.
				MqttCallbackHandler.videoConnectionStep = 2;
				Intent intent = new Intent();
				intent.setAction("DEVICE_CONNECTING");
				mcontext.sendBroadcast(intent);
				MqttCallbackHandler.isGetNetInfoOk = true;
				break;

			case STATE_NAT_DIG_HOLE:
				Log.d(TAG, "[MQTT]recv type is STATE_NAT_DIG_HOLE:" + 6);
				int len_DigHole = (msg[index + 4] << 8 | (msg[index + 5] & 0xFF));
				if (!isContentInBounds(msg, index, len_DigHole)) {
					Log.d(TAG, "[MQTT]content length is illegal:" + len_DigHole);
					break;
				}
				byte[] con_DigHole = new byte[len_DigHole];
				System.arraycopy(msg, index + 6, con_DigHole, 0, len_DigHole);
				String str_DigHole = new String(con_DigHole);

				JsonObject obj_DigHole = null;
				String deviceSerial = null;
				int natStep = -1;
				try {
					obj_DigHole = new JsonObject(str_DigHole);
					deviceSerial = obj_DigHole.getString("Serial");
					natStep = obj_DigHole.getInt("NatStep");
					// Reply announcing step 2 with this app's MAC; it is only sent when the device
					// reports step 1.
					JsonObject natStepInfo = new JsonObject();
					natStepInfo.put("NatStep", 2);
					natStepInfo.put("MAC", AppContext.MAC);
					if (natStep == 1) {
						Log.i(TAG, "[DIG_HOLLE]natStep = 1");
						if (AppContext.deviceMapIp == null
								|| AppContext.deviceMapPort == -1) {
							Log.d(TAG, "[DIG_HOLLE]otherIp or otherPort is null");
						}
						// Sent twice: by UDP on a new thread to the device's mapped address stored
						// from the NAT info reply, and over MQTT to the serial's command topic.
						new Thread(new SendUDPRunnable(AppContext.deviceMapIp,
								AppContext.deviceMapPort, natStepInfo.toString()))
								.start();
						Log.d(TAG,
								"[DIG_HOLLE]send natStepInfo, IP:port is "
										+ AppContext.deviceMapIp + ":"
										+ AppContext.deviceMapPort);
						publish(CMD_NAT_DIG_HOLE, deviceSerial,
								natStepInfo.toString().getBytes());
						Log.d(TAG, "nat.toString:" + natStepInfo.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "[DIG_HOLLE]get natStepInfo error");
				}
				break;
			// Only logged; no payload is read.
			case STATE_QUERY_WORK_SERVER:
				Log.d(TAG, "[MQTT]recv type is STATE_QUERY_WORK_SERVER:"
						+ STATE_QUERY_WORK_SERVER);
				break;

			default:
				// The two type bytes are appended as separate signed decimal numbers, not as one
				// value.
				Log.d(TAG,
						"[MQTT]recv type is unkonw:" + msg[index + 2]
								+ msg[index + 3]);
				break;
		}
	}

	/**
	 * 新协议生成
	 */
	public final void generateUniversalPart(byte[] msg, int msgLength) {
		// generate common header.
		if (msg.length < 18) {
			// A buffer shorter than the 18-byte header is left untouched.
			Log.d(TAG,
					"[MQTT]generateUniversalPart error, byte array length is less than 18."
							+ "length is " + msg.length);
			return;
		}
		if (msgLength > Integer.MAX_VALUE || msgLength < 0) {
			Log.d(TAG,
					"[MQTT]generateUniversalPart error, msgLength is error. length is "
							+ msgLength);
			return;
		}
		// Big-endian length with the top bit set as a flag; isMsgValid only checks the checksum
		// when that bit is present. A length of 30 becomes 0x80 0x00 0x00 0x1E.
		Msglength[3] = (byte) msgLength;
		Msglength[2] = (byte) (msgLength >> 8);
		Msglength[1] = (byte) (msgLength >> 16);
		Msglength[0] = (byte) (msgLength >> 24);
		Msglength[0] |= 0x80;

		// Bytes 0 and 5 bracket the 4-byte timestamp.
		msg[0] = 0x5B;// 头
		msg[5] = 0x5D;// 时间戳（4个Byte）+头（1byte）=5bytes

		System.arraycopy(Timestamp, 0, msg, 1, 4);

		System.arraycopy(MACaddress, 0, msg, 6, 6);

		System.arraycopy(Msglength, 0, msg, msgLenPos, 4);

		// Must run last, because the checksum covers every byte already written, payload included;
		// getVerify subtracts bytes 16-17, so whatever they hold does not change the sum.
		Verify = getVerify(msg, 0, msg.length - 1);// 计算校验算法

		System.arraycopy(Verify, 0, msg, verifyPos, 2);
	}

	/**
	 * Sums the unsigned bytes from start to end inclusive, takes out the two checksum bytes at
	 * 16-17, and returns the low 16 bits big-endian; e.g. a sum of 0x1234 gives {0x12, 0x34}.
	 * Out-of-range indices return {0, 0}.
	 */
	public final byte[] getVerify(byte[] msg, int start, int end) {
		byte[] verify = new byte[2];
		if (start < 0 || end >= msg.length || start > end) {
			Log.d(TAG, "[MQTT]the index is illegal");
		} else {
			int i = 0;
			int total = 0;
			for (i = start; i <= end; i++)
				total += msg[i] & 0xFF;
			verifyPos = 16;
			total = total - (msg[verifyPos] & 0xFF)
					- (msg[verifyPos + 1] & 0xFF);
			verify[0] = (byte) ((total >> 8) & 0xff);
			verify[1] = (byte) (total & 0xff);
		}
		return verify;
	}

	/**
	 * Fills MACaddress from AppContext.MAC, falling back to Utils.getMAC when that is null or
	 * empty; the string is read as hex digit pairs with no separators, so twelve digits fill the
	 * six bytes.
	 */
	public final void getLocalMac() {
		String macAddress = null;
		if (AppContext.MAC == null || AppContext.MAC.equals("")) {
			macAddress = Utils.getMAC();
		} else {
			macAddress = AppContext.MAC;
		}
		if (macAddress == null || macAddress.equals("")) {
			Log.d(TAG, "get MAC failed");
			return;
		}
		int i;
		for (i = 0; i < macAddress.length(); i += 2)
			// 将MAC转成16进制数组
			MACaddress[i / 2] = (byte) Integer.parseInt(
					macAddress.substring(i, i + 2), 16);
	}

	/**
	 * Accepts a received frame when its checksum matches (checked only if the length flag bit is
	 * set) and it is addressed to this MAC or to the broadcast address of six 0xFF bytes.
	 */
	public final boolean isMsgValid(byte[] bytes) {
		byte[] verify = new byte[2];
		byte[] time = new byte[4];
		byte[] mac = new byte[6];
		if ((0x80 & bytes[msgLenPos]) != 0) {
			verify = getVerify(bytes, 0, bytes.length - 1);
			Log.i(TAG, "[MQTT]recv:"
					+ ByteArrayUtils.byteArray2String(bytes,
					contentStart, 4));
			verifyPos = 16;
			if (verify[0] != bytes[verifyPos]
					|| verify[1] != bytes[verifyPos + 1]) {
				Log.d(TAG, "[MQTT]verify failed, uncorrect data");
				return false;
			}
		} else {
			byte[] clearHeader = new byte[4];
			System.arraycopy(bytes, msgLenPos, clearHeader, 0, 4);
		}
		System.arraycopy(bytes, 1, time, 0, 4);
		System.arraycopy(bytes, 6, mac, 0, 6);
		if (false == ByteArrayUtils.IF_TWO_BYTEARRAY_EQUAL(mac, MACaddress)) {
			if (!isGlobalMsg(mac)) {
				String myMac = "";
				String recvMac = "";
				// Both MACs are rendered as zero-padded uppercase hex for the log only.
				for (int i = 0; i < mac.length; ++i) {
					String tmp = Integer.toHexString(mac[i] & 0xFF);
					if (1 == tmp.length()) {
						tmp = "0" + tmp;
					}
					recvMac = recvMac + tmp.toUpperCase(Locale.getDefault());
				}
				for (int j = 0; j < MACaddress.length; ++j) {
					String tmp = Integer.toHexString(MACaddress[j] & 0xFF);
					if (1 == tmp.length()) {
						tmp = "0" + tmp;
					}
					myMac = myMac + tmp.toUpperCase(Locale.getDefault());
				}
				Log.d(TAG,
						"[MQTT]it's not for local device, needn't parse the message."
								+ " msg type: "
								+ ByteArrayUtils.byteArray2String(bytes,
								contentStart, 2) + ", my mac: "
								+ myMac + ", recv mac: " + recvMac);
				return false;
			} else {
				Log.d(TAG, "[MQTT]it's a global message!");
			}
		}
		return true;
	}

	/**
	 * True only for a six-byte MAC whose bytes are all 0xFF.
	 */
	public final boolean isGlobalMsg(byte[] mac) {
		if (mac.length == 6) {
			for (int i = 0; i < 6; i++) {
				if ((mac[i] & 0xFF) != 255) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends a non-retained command to the topic sub/cmd; universal types are built here, other
	 * types by the subclass's GET_SEND_MSG_FORMAT.
	 */
	public final void publish(int type, String sub, byte[] msg) {
		String topic = sub + "/cmd";
		if (isUniversalCmd(type)) {
			AppContext.publish(topic,
					GET_UNIVERSAL_SEND_MSG_FORMAT(type, null, msg), 0,
					false, sub);
		} else {
			// For non-universal types sub must be non-empty, since its first character is read.
			if (sub.substring(0, 1).equals("M")
					|| sub.substring(0, 1).equals("B")
					|| sub.substring(0, 1).equals("J")
					|| sub.substring(0, 1).equals("H")) {
				AppContext.publish(topic,
						GET_SEND_MSG_FORMAT(type, null, msg), 0, false,
						sub);
			} else {
				AppContext.publish(topic,
						GET_SEND_MSG_FORMAT(type, null, msg), 0, false,
						sub);
			}
		}
	}

	/**
	 * Same routing as the three-argument form, with the retained flag supplied by the caller and
	 * no check on sub.
	 */
	public final void publish(int type, String sub, byte[] msg,
								 boolean retained) {
		String topic = sub + "/cmd";
		if (isUniversalCmd(type)) {
			AppContext.publish(topic,
					GET_UNIVERSAL_SEND_MSG_FORMAT(type, null, msg), 0,
					retained, sub);
		} else {
			AppContext.publish(topic,
					GET_SEND_MSG_FORMAT(type, null, msg), 0, retained,
					sub);
		}
	}

	/**
	 * True when the 6-byte sub-header and len payload bytes both fit inside msg from index; e.g. a
	 * 30-byte msg with index 18 allows len up to 6.
	 */
	private boolean isContentInBounds(byte[] msg, int index, int len) {
		return len >= 0 && index >= 0 && index + 6 <= msg.length
				&& len <= msg.length - index - 6;
	}

	/**
	 * Lists every CMD_ type defined above; these frames go through GET_UNIVERSAL_SEND_MSG_FORMAT.
	 */
	private final boolean isUniversalCmd(int type) {
		if (type == CMD_GET_NAT_INFO || type == CMD_NAT_DIG_HOLE
				|| type == CMD_OTA || type == CMD_READ_DEVICE_INFO
				|| type == CMD_RESET || type == CMD_WRITE_DEVICE_CFG
				|| type == CMD_QUERY_WORK_SERVER) {
			return true;
		}
		return false;
	}
}
