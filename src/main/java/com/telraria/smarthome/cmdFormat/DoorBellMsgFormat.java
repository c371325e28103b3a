/*
 * Builds outgoing packets for motion-detection and scheduled-monitoring commands and parses two
 * kinds of incoming sub-messages: info reports (type 0xDD 0x00) and ACKs (type 0xAA 0x00). Other
 * commands and sub-messages go to PeepHoleMsgFormat through super calls.
 * PARSE_REV_INFO_MSG(buffer, deviceId) reads the packet header to find the body length and header
 * size, then the indexed parsers walk the body one sub-message at a time. A battery report is
 * saved through DeviceListManager. A successful ACK copies the matching entry from the locally
 * stored device config into AppConfig, removes that entry from the file and notifies
 * StateMessageReceivedSubject observers.
 */
package com.telraria.smarthome.cmdFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;

import unnamed.JsonException;
import unnamed.JsonObject;

public class DoorBellMsgFormat extends PeepHoleMsgFormat
{

    /**
     * Not final, so this static can be reassigned; subclasses declare their own TAG that hides it.
     */
    public static String TAG = "DoorBellMsgFormat";

    /**
     * CMD_ and STATE_ pairs hold the same codes. INFO_BATTERY is compared with the cmd field of
     * 0xDD info sub-messages, not of ACKs.
     */
    public static final int CMD_MOTION_DETECT = 0x89;
    public static final int STATE_MOTION_DETECT = 0x89;//移动侦测设置的状态指令
    public static final int CMD_REGULAR_MONITOR_OPEN = 0x8A;
    public static final int STATE_REGULAR_MONITOR_OPEN = 0x8A;
    public static final int INFO_BATTERY = 0x1;


    /**
     * Set on the first getInstance call; later calls ignore the context they are given.
     */
    public static DoorBellMsgFormat _instance;

    public static DoorBellMsgFormat getInstance(Context context)
    {
        if (_instance == null) {
            _instance = new DoorBellMsgFormat(context);
        }

        return _instance;
    }


    public DoorBellMsgFormat(Context context)
    {
        super(context);
    }



    @Override
    public byte[] GET_SEND_MSG_FORMAT(int cmdType, Monitor option, byte[] data)
    {
        // Refreshes the inherited Timestamp field with the current time in seconds before any
        // packet bytes are written.
        int stamp = (int) (System.currentTimeMillis() / 1000);
        Log.i(TAG,"[MQTT]stamp="+stamp);
        Timestamp = Utils.intToByteArray(stamp);
        byte[] message;

        switch (cmdType)
        {
            //移动侦测设置的状态指令
            case CMD_MOTION_DETECT : {
                // Payload starts at byte 24, with the sub-header 0xBB 0x00 / 0x00 0x89 / 0x00 len
                // at bytes 18-23. So 3 payload bytes make a 27-byte packet with realLen 9.
                int dataLen = data.length;
                message = new byte[dataLen + 24];
                message[18] = (byte)0xBB;
                message[19] = 0;
                message[20] = 0;
                message[21] = (byte)0x89;
                message[22] = 0x00;
                message[23] = (byte)dataLen;
                for ( int i = 0; i < dataLen; i++)
                    message[i+24] = data[i] ;

                int realLen = dataLen + 6;

                generateUniversalPart(message, realLen);

                break;
            }
            //常规监控
            case CMD_REGULAR_MONITOR_OPEN: {
                // Same layout with command byte 0x8A. data must be non-null because its length
                // sizes the array.
                int dataLen = data.length;
                message = new byte[dataLen + 24];
                message[18] = (byte)0xBB;
                message[19] = 0;
                message[20] = 0;
                message[21] = (byte)0x8A;
                message[22] = 0x00;
                message[23] = (byte)dataLen;
                for ( int i = 0; i < dataLen; i++)
                    message[i+24] = data[i] ;

                int realLen = dataLen + 6;

                generateUniversalPart(message, realLen);

                break;
            }
            default:
                Log.i(TAG,"[MQTT]get universal cmd");
                // All other command codes are formatted by PeepHoleMsgFormat.
                message = super.GET_SEND_MSG_FORMAT(cmdType, option, data);
                break;
        }
        Log.i(TAG,"send:"+ ByteArrayUtils.byteArray2String(message, 0, message.length));

        return message;
    } //GET_SEND_MSG_FORMAT End


    /**
     * Entry point for a whole received packet: checks its size and validity, works out the header
     * size and body length, then hands the body to the indexed overload.
     */
    public void PARSE_REV_INFO_MSG(byte[] buffer, String deviceId)//接收消息
    {
        Log.i(TAG,"receive:"+ ByteArrayUtils.byteArray2String(buffer, 0, buffer.length));
        int headLen = 0;
        int bodyLen = 0;
        int headDataLen = 0;

        // Sixteen bytes is the minimum because the body length is read from bytes 12 to 15 below.
        if( buffer.length < 16)
        {
            Log.d(TAG,"[MQTT]received message is too short");
            return;
        }

        if(!isMsgValid(buffer))
        {
            Log.d(TAG,"[MQTT]msg is not valid");
            return;
        }

        byte[] byteLen = new byte[4];

        // The length bytes are copied out so that masking their top bit below leaves the received
        // buffer unchanged.
        System.arraycopy(buffer, 12, byteLen, 0, 4);

        // The top bit of byte 12 flags an extended header. That bit is cleared from the length and
        // the header grows by two bytes, so sub-messages start at 18 instead of 16.
        if((buffer[12] & 0x80) != 0)
        {
            byteLen[0] &= 0x7F;
            bodyLen = ByteArrayUtils.byteArrayToInt(byteLen, 0, byteLen.length);
            headDataLen = 2;
            headLen = 16 + headDataLen;
        }
        else
        {
            bodyLen = ByteArrayUtils.byteArrayToInt(byteLen, 0, byteLen.length);
            headLen = 16;
        }

        // Body offsets run from 0 to bodyLen; the indexed parser adds headLen to every offset.
        PARSE_REV_INFO_MSG(buffer, deviceId, 0, bodyLen, headLen);
    }


    /**
     * Walks sub-messages from body offset startIndex to endIndex. Each is laid out as type(2)
     * cmd(2) len(2) followed by len payload bytes, starting at headSize plus the offset. The walk
     * stops at the first sub-message that would run past the buffer.
     */
    public void PARSE_REV_INFO_MSG(byte[] buffer, String deviceId, int startIndex, int endIndex, int headSize)
    {
        int dSize = headSize;
        // type(2) + cmd(2) + len(2) + data
        while (startIndex < endIndex)
        {
            int pos = startIndex + dSize;
            if (pos < 0 || pos + 6 > buffer.length)
            {
                Log.d(TAG,"[MQTT]message is incomplete");
                break;
            }
            // msgLen is the payload length only; the step to the next sub-message adds the six
            // header bytes.
            int msgLen = ByteArrayUtils.byteArrayToInt(buffer, pos + 4, 2);
            if (msgLen < 0 || pos + 6 + msgLen > buffer.length)
            {
                Log.d(TAG,"[MQTT]message is incomplete");
                break;
            }

            // Only info sub-messages (0xDD 0x00) are handled here; anything else is logged and
            // skipped.
            if (((buffer[pos] & 0xff)== 0xdd) && ((buffer[pos + 1] & 0xff) == 0x00))
            {
                pos += 2;
                int cmdType = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);

                // Skips cmd and len so pos points at the payload, whose msgLen bytes were already
                // checked to lie inside the buffer.
                pos += 4;

                switch (cmdType)
                {
                    // 设备信息上报
                    case INFO_BATTERY:
                    {
                        Log.d(TAG,"[MQTT]recv type is INFO_BATTERY:1");

                        // These defaults are out of range, so a report whose JSON fails to parse
                        // or lacks a key is rejected by the check below.
                        int battery = -10;
                        int wifiSignal = 0;
                        JsonObject jsonObject;
                        try
                        {
                            // The payload is decoded as JSON text using the platform default
                            // charset.
                            String json = new String(buffer, pos, msgLen);
                            jsonObject = new JsonObject(json);
                            battery = jsonObject.optInt("battery_cap", -10);
                            wifiSignal = jsonObject.optInt("wifi_rssi", 0);

                        } catch (JsonException e)
                        {
                            e.printStackTrace();
                        }
                        // A report is kept only when battery is 0 to 100 and wifiSignal is
                        // non-zero. battery_cap 80 with wifi_rssi -55 is saved and broadcast.
                        // battery_cap 80 with no wifi_rssi leaves wifiSignal at 0, so it is only
                        // logged.
                        if (battery <= 100 && battery >= 0 && wifiSignal != 0)
                        {
                            Log.d(TAG,"battery is " + battery +", wifiSignal is " + wifiSignal);
                            DeviceListManager._instance.setBatteryAndWifiSignalByDeviceId(deviceId, battery, wifiSignal);
                            Log.d(TAG,"save battery and wifi signal to database ok");
                            Bundle bundle = new Bundle();
                            bundle.putInt("battery",battery);
                            bundle.putInt("wifiSignal",wifiSignal);
                            // Observers get the INFO_BATTERY code and a Bundle with battery and
                            // wifiSignal.
                            StateMessageReceivedSubject.StateMessageReceivedSubjectHolder.instance.notifyObserversMessageReceived(INFO_BATTERY,deviceId, bundle);
                        } else
                        {
                            Log.d(TAG,"device info get error, battery:" + battery +", wifiSignal:" + wifiSignal);
                        }
                        break;
                    } //end of case INFO_BATTERY
                    default:
                        Log.i(TAG,"[MQTT]parse universal msg");
                        // The explicit super call reaches PeepHoleMsgFormat's state parser, not
                        // the override in this class or a subclass. It gets this startIndex and
                        // an endIndex at the end of this sub-message, so it parses only this one,
                        // while this loop walks the rest.
                        super.PARSE_REV_STATE_MSG(buffer, deviceId, startIndex, startIndex + msgLen + 6, headSize);
                        break;
                }// end of switch for type checking

            } //end of if(((buffer[pos] & 0xff)== 0xdd) && (buffer[pos + 1]

            else {
                Log.d(TAG,"[MQTT]not a ACK, needn't parse the message");
            }

            // Steps over the six header bytes and the payload, even for skipped sub-messages.
            startIndex += msgLen + 6;
        }
    }


    /**
     * Same sub-message walk as the info parser, but for ACKs (0xAA 0x00). The first payload byte
     * is the result, and 0 means success.
     */
    @SuppressLint("ResourceType")
	@Override
    public void PARSE_REV_STATE_MSG(byte[] buffer, String deviceId, int startIndex, int endIndex, int headSize)
    {
        int dSize = headSize;
        // type(2) + cmd(2) + len(2) + data
        while (startIndex < endIndex)
        {
            int pos = startIndex + dSize;
            if (pos < 0 || pos + 6 > buffer.length)
            {
                Log.d(TAG,"[MQTT]message is incomplete");
                break;
            }
            int msgLen = ByteArrayUtils.byteArrayToInt(buffer, pos + 4, 2);
            if (msgLen < 0 || pos + 6 + msgLen > buffer.length)
            {
                Log.d(TAG,"[MQTT]message is incomplete");
                break;
            }

            if (((buffer[pos] & 0xff)== 0xaa) && ((buffer[pos + 1] & 0xff) == 0x00))
            {
                pos += 2;
                int cmdType = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);

                pos += 4;

                switch (cmdType)
                {
                    case CMD_MOTION_DETECT:
                        // A missing result byte, from a zero-length payload at the end of the
                        // buffer, counts as failure.
                        if (pos < buffer.length && buffer[pos] == 0)
                        {
                            AppContext.showToast(R.string.motion_detect_set_success);

                            AppConfig appConfig = AppConfig.getAppConfig(mcontext);

                            JsonObject cfg = new JsonObject();
                            // The settings come from the device config stored locally, not from
                            // the ACK payload.
                            JsonObject deviceCfgPot = AppConfig.readDeviceCfgInfo(deviceId);// 在本地重新读入配置文件
                            try {
                                // If this throws JsonException, cfg stays the empty object created
                                // above, so the switch reads false and only that value is saved.
                                cfg = deviceCfgPot.getJsonObject("motionDetectCfg");
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                            boolean state = cfg.optBoolean("switch", false);

                            // The on/off state is saved in both cases; the detail settings below
                            // are saved only when it is on.
                            appConfig.setMotionDetect(deviceId, state);
                            if (state) {
                                int motionDetectTime = 0;
                                try {
                                    motionDetectTime = cfg.getInt("motionDetectTime");
                                    // Seconds map to an index: 0, 3, 6 and 9 become 0 to 3, and 10
                                    // to 60 becomes 4, so 45 gives index 4. Any other value, such
                                    // as 5, leaves the index as it was.
                                    switch (motionDetectTime) {
                                        case 0:
                                            appConfig.setMotionDetectTime(deviceId, 0);
                                            break;
                                        case 3:
                                            appConfig.setMotionDetectTime(deviceId, 1);
                                            break;
                                        case 6:
                                            appConfig.setMotionDetectTime(deviceId, 2);
                                            break;
                                        case 9:
                                            appConfig.setMotionDetectTime(deviceId, 3);
                                            break;
                                        default:
                                            if (motionDetectTime >= 10 && motionDetectTime <= 60)
                                                appConfig.setMotionDetectTime(deviceId, 4);
                                            break;
                                    }

                                    // The raw seconds are saved whatever the switch matched. If
                                    // getInt throws, both the index and this value stay unchanged.
                                    appConfig.setMotionDetectTimeValue(deviceId, motionDetectTime);

                                } catch (JsonException e) {

                                }

                                // repeat and time fall back to the values already stored, so a
                                // config without them writes the old ones back. repeat is stored
                                // as one byte.
                                int repeat_date = cfg.optInt("repeat", appConfig.getMotionDetectRepeatDate(deviceId));
                                String time = appConfig.getMotionDetectSetTime(deviceId);
                                Object json_time = cfg.opt("time");
                                if (json_time != null) {
                                    time = json_time.toString();
                                }

                                appConfig.setMotionDetectRepeatDate(deviceId, (byte) repeat_date);
                                appConfig.setMotionDetectSetTime(deviceId, time);
                            }
                            // The entry is removed from the map and the file written back only
                            // after AppConfig has been updated.
                            deviceCfgPot.map.remove("motionDetectCfg");
                            AppConfig.saveDeviceCfgInfo(deviceId, deviceCfgPot);

                            // Observers get the code and a null Bundle.
                            StateMessageReceivedSubject.StateMessageReceivedSubjectHolder.instance.notifyObserversMessageReceived(STATE_MOTION_DETECT,deviceId, null);
                        }
                        else {
                            AppContext.showToast(R.string.motionDetect_setting_fail);
                        }
                        break;

                    // 正常监控
                    case CMD_REGULAR_MONITOR_OPEN:
                        // Same flow as motion detection, but using the RegularMonitorCfg entry.
                        if (pos < buffer.length && buffer[pos] == 0) {
                            AppContext.showToast(R.string.regular_monitor_set_successful);

                            AppConfig appConfig = AppConfig.getAppConfig(mcontext);

                            JsonObject cfg = new JsonObject();
                            JsonObject deviceCfgPot = AppConfig.readDeviceCfgInfo(deviceId);// 在本地重新读入配置文件
                            try {
                                cfg = deviceCfgPot.getJsonObject("RegularMonitorCfg");
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                            boolean state = cfg.optBoolean("switch", false);

                            appConfig.setRegularMonitor(deviceId, state);
                            if (state) {
                                int regularMonitorTimeOut = 0;
                                try {
                                    regularMonitorTimeOut = cfg.getInt("timeout");
                                    // Timeout seconds map to an index: 30, 60, 120 and 180 become
                                    // 0 to 3. Any other value, such as 90, changes nothing, and
                                    // unlike motion detection no raw value is saved.
                                    switch (regularMonitorTimeOut) {
                                        case 30:
                                            appConfig.setRegularMonitorTimeOut(deviceId, 0);
                                            break;
                                        case 60:
                                            appConfig.setRegularMonitorTimeOut(deviceId, 1);
                                            break;
                                        case 120:
                                            appConfig.setRegularMonitorTimeOut(deviceId, 2);
                                            break;
                                        case 180:
                                            appConfig.setRegularMonitorTimeOut(deviceId, 3);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (JsonException e) {

                                }

                                // Same fallback to the stored repeat and time as for motion
                                // detection.
                                int repeat_date = cfg.optInt("repeat", appConfig.getRegularMonitorTimeRepeatDate(deviceId));
                                String time = appConfig.getRegularMonitorTime(deviceId);
                                Object json_time = cfg.opt("time");
                                if (json_time != null) {
                                    time = json_time.toString();
                                }

                                appConfig.setRegularMonitorTimeRepeatDate(deviceId, (byte) repeat_date);
                                appConfig.setRegularMonitorTime(deviceId, time);
                            }

                            // Removes the entry and writes the file back only after AppConfig
                            // holds the new values.
                            deviceCfgPot.map.remove("RegularMonitorCfg");
                            AppConfig.saveDeviceCfgInfo(deviceId, deviceCfgPot);

                            StateMessageReceivedSubject.StateMessageReceivedSubjectHolder.instance.notifyObserversMessageReceived(STATE_REGULAR_MONITOR_OPEN, deviceId, null);
                        } else {
                            AppContext.showToast(R.string.regular_monitor_set_fail);
                        }
                        break;

                    default:
                        Log.i(TAG,"[MQTT]parse universal msg");
                        // Other ACKs go to PeepHoleMsgFormat with this startIndex and an endIndex at
                        // the end of this sub-message, while this loop walks the rest.
                        super.PARSE_REV_STATE_MSG(buffer, deviceId, startIndex, startIndex + msgLen + 6, headSize);
                        break;


                }// end of switch for type checking

            } //end of if(((buffer[pos] & 0xff)== 0xaa) && (buffer[pos + 1]

            else {
                Log.d(TAG,"[MQTT]not a ACK, needn't parse the message");
            }

            // Advances by the six header bytes plus msgLen, so a one-byte result moves startIndex
            // by 7.
            startIndex += msgLen + 6;
        }
    }


}
