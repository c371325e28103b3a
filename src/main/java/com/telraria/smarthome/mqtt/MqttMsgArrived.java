/*
 * Receives MQTT messages on a Looper thread and routes each one by its topic. Connection-test
 * topics wake the push checkers, audio frames are noise-suppressed and played, video frames are
 * appended to a recording file, info and state payloads go to a parser chosen by the first letter
 * of the device serial, and picture payloads become alarm records. A picture carries a seconds
 * timestamp in bytes 1 to 4; it is saved as a JPEG plus a framed copy in the video file, stored as
 * a message, and may start a P2P or MQTT video session with the device. Messages for serials
 * missing from the device list make the client unsubscribe that device's topics. Alarm state
 * passes from one message to the next in fields of this handler and in static AppContext and
 * MqttCallbackHandler fields.
 */
package com.telraria.smarthome.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.cmdFormat.BasicFormat;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.Notify;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.MessageTopicConstantValue;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.IDetailMessage;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.stunservice.GetNATTypeRunnable;
import com.telraria.smarthome.stunservice.GetNetInfoRunnable;
import com.telraria.smarthome.stunservice.ReceiveUDPThread;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import unnamed.CleanRetainMsgRunnable;
import unnamed.ConnectionManager;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.MqttConnection;

/**
 * Handler bound to the Looper given to the constructor, so handleMessage and the whole pipeline
 * below run on that Looper's thread; the Thread.sleep calls inside therefore stall that thread and
 * every message queued behind it.
 */
public class MqttMsgArrived extends Handler {
    public static final String TAG = "MqttMsgArrived";
    /**
     * Value of Message.what that handleMessage treats as an arrived MQTT message; any other value
     * is ignored.
     */
    public static final int MessageArrived = 0;
    public Context mContext;
    /**
     * Key used to look up the MqttConnection in ConnectionManager at the start of each message; if
     * nothing is registered under it, the message is dropped.
     */
    public String clientHandle;

    /**
     * The Looper decides which thread runs all message handling; the context is used for
     * broadcasts, configuration and the format singletons.
     */
    public MqttMsgArrived(Context context, String clientHandle,
                          Looper Looper) {
        super(Looper);
        this.mContext = context;
        this.clientHandle = clientHandle;

    }

    /**
     * Timestamp in milliseconds of the alarm picture currently being tracked; compared with
     * msgTime to tell a continuing alarm from a new one. It is separate from preMsgTime, which
     * records the last picture saved by saveMsgtoFileAndDB.
     */
    public long premsgTime = 0;
    /**
     * Serial of the device whose picture was last saved by saveMsgtoFileAndDB; it is also the
     * device told to close its socket when a new alarm arrives.
     */
    public String preDeviceId;
    /**
     * Local receive time in milliseconds, set to the current time when a new alarm starts, or
     * lazily in cleanRetainMsg; subtracting a picture's msgTime from it gives that picture's age.
     */
    public long serverTime = 0l;
    /**
     * Record created for the last saved picture; later frames of the same alarm update its picture
     * path instead of creating a new record.
     */
    public MessagePeepHoleDoorBell preMessage;
    /**
     * Timestamp of the last saved picture, used with preDeviceId as an in-memory duplicate check
     * before the database is queried.
     */
    public long preMsgTime = 0l;

    /**
     * Validates the connection and payload, then dispatches on the topic. Special topics are
     * matched by full equality first. Otherwise the topic is split into a device serial and a type
     * string, and only types listed in DeviceSubTopic or equal to "alarm" go further. A known
     * device gets handling specific to the type; an unknown device has its topics unsubscribed.
     */
    private void MsgHandle(String topic, MqttMessage message) {
        ConnectionManager connectionManager = ConnectionManager
                .getInstance(mContext);
        MqttConnection mqttConnection = connectionManager
                .getConnection(clientHandle);
        // Empty payloads are rejected here, so the branches below can read payload[0]; picture
        // handling still needs at least 8 bytes and checks that separately.
        if (mqttConnection == null || message == null || message.getPayload() == null || message.getPayload().length==0) {
          Log.d(
                  TAG, "connection is null, or message is null, or the content of message is null");
            return;
        }

        // Heartbeat topics published under the server URI only signal the checkers held in
        // AppContext and carry nothing else to process.
        if (topic.equals(mqttConnection.serverUri + "/test")) {
            if (AppContext.checkPushService != null) {
                AppContext.checkPushService.onTestMsgArrived();
            }
            return;
        } else if (topic.equals(mqttConnection.serverUri + "/picture")) {
            if (AppContext.checkPicturePushService != null) {
                AppContext.checkPicturePushService.onTestPictureMsgArrived();
            }
            return;
        } else if (topic.equals(AppConfig.getClientId() + "/pcmd")) {
            return;
        }

        // Both the serial and the type string are parsed out of the topic; the type is what the
        // accepted lists and the branches below compare against.
        String deviceSn = StringUtils.getSnFromTopic(topic);
        String ttype = StringUtils.getTypeStrFromTopic(topic);

        boolean isProperTopic = false;
        // The "alarm" test does not depend on str, so an alarm topic is accepted on the first
        // pass, provided DeviceSubTopic has at least one entry.
        for (String str : MessageTopicConstantValue.DeviceSubTopic) {
            // topic is end in str or topic is end in alarm
            if (str.equals(ttype) || "alarm".equals(ttype)) {
                isProperTopic = true;
                break;
            }
        }

        if (isProperTopic) {
            Deviceinfo device = DeviceListManager._instance
                    .getDeviceBySn(deviceSn);
            if (device != null) {
                // Audio frames are skipped while the player is recording. Bytes are read as
                // little-endian 16-bit samples, and noise suppression runs on whole 80-sample
                // blocks, copied through buffer3 and buffer4 and written back in place. For
                // example, 200 samples give 2 blocks, and the last 40 samples are played
                // unprocessed.
                if ("AudioDev".equals(ttype)) {
                    if (VideoPlayerActivity.isRecording) {
                        return;
                    }
                    buffer1 = message.getPayload();
                    buffer2 = bytesToShort(buffer1);
                    if (VideoPlayerActivity.webrtcNS != null) {
                        for (int i = 0; i < buffer2.length / 80; i++) {
                            System.arraycopy(buffer2, i * 80, buffer3, 0, 80);
                            VideoPlayerActivity.webrtcNS.nsProcess(VideoPlayerActivity.createStatus, buffer3,
                                    null, buffer4, null);
                            System.arraycopy(buffer4, 0, buffer2, i * 80, 80);
                        }
                    }
                    if (VideoPlayerActivity.audioTrack != null) {
                        VideoPlayerActivity.audioTrack.write(buffer2, 0, buffer2.length);
                    }
                } else if ("video".equals(ttype)) {
                    if (AppContext.isDoorView) {
                        return;
                    }
                    // The first video payload while isfirst is set opens the recording file if
                    // none exists. When the payload is longer than 8 bytes, an 8-byte header goes
                    // first; its byte 4 depends on the current video device's mode: modes 0 and 1
                    // give 0x0a, mode 2 gives 0x01, and any other value leaves 0. Later payloads
                    // are appended unchanged.
                    if (MqttCallbackHandler.isfirst) {
                        if (MqttCallbackHandler.videoPath == null) {
                            MqttCallbackHandler.generateFile(deviceSn + "/video", deviceSn);
                        }
                        AppContext.transmission_type = "S";
                        byte[] header = new byte[]{0x6d, 0x6a, 0x70, 0x67, 0x00, 0x00, 0x00, 0x00};
                        if (message.getPayload().length > 8) {
                            int mode;
                            // With no current video device the mode falls back to 0, so the header
                            // gets 0x0a.
                            if (AppConfig.currentVideoDevice == null) {
                                mode = 0;
                            } else {
                                mode = AppConfig.getAppConfig(AppContext.mAppContext).getVideoMode(
                                        AppConfig.currentVideoDevice.getFeedId());
                            }
                            switch (mode) {
                                case 0:
                                case 1:
                                    header[4] = 0x0a;
                                    break;
                                case 2:
                                    header[4] = 0x01;
                                    break;
                            }

                            MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, header, 0, 8, deviceSn);
                        }
                        MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, message.getPayload(), 0, message.getPayload().length,
                                deviceSn);
                        // Cleared after the first payload is written, so the following frames take
                        // the plain append branch.
                        MqttCallbackHandler.isfirst = false;
                    } else {
                        MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, message.getPayload(), 0, message.getPayload().length,
                                deviceSn);
                    }
                } else if ("info".equals(ttype)) {
                    // The first character of the serial picks the parser; for instance, a serial
                    // starting with "J" goes to CrystalBellMsgFormat. Info messages from serials
                    // with any other leading letter are ignored.
                    String newSn = deviceSn.substring(0, 1);
                    switch (newSn) {
                        case "B":  //Door Bell
                            DoorBellMsgFormat.getInstance(mContext).PARSE_REV_INFO_MSG(message.getPayload(), device.getFeedId());
                            break;
                        case "J":  //Crystal Bell
                            CrystalBellMsgFormat.getInstance(mContext).PARSE_REV_INFO_MSG(message.getPayload(), device.getFeedId());
                            break;
                        case "H":  //Mei Bell
                            MeiBellMsgFormat.getInstance(mContext).PARSE_REV_INFO_MSG(message.getPayload(), device.getFeedId());
                            break;
                        default:
                            break;
                    }
                } else if ("state".equals(ttype)) {
                    // Same first-letter dispatch as for info messages, except that "M" serials go
                    // to PeepHoleMsgFormat and "C" serials are accepted but not parsed.
                    String newSn = deviceSn.substring(0, 1);
                    switch (newSn) {
                        case "B":  //Door Bell
                            DoorBellMsgFormat.getInstance(mContext).PARSE_REV_STATE_MSG(message.getPayload(), device.getFeedId());
                            break;
                        case "C":
                            break;
                        case "M":
                            PeepHoleMsgFormat.getInstance(mContext).PARSE_REV_STATE_MSG(message.getPayload(), device.getFeedId());
                            break;
                        case "J":  //Crystal Bell
                            CrystalBellMsgFormat.getInstance(mContext).PARSE_REV_STATE_MSG(message.getPayload(), device.getFeedId());
                            break;
                        case "H":  //Mei Bell
                            MeiBellMsgFormat.getInstance(mContext).PARSE_REV_STATE_MSG(message.getPayload(), device.getFeedId());
                            break;
                        default:
                            break;
                    }
                } else if ("picture"
                        .equals(ttype) || "picture1".equals(ttype) ||
                        "picture2".equals(ttype) ||
                        "picture3".equals(ttype) ||
                        "picture4".equals(ttype) ||
                        "picture5".equals(ttype)) {
                    // Pictures are ignored while AppContext.isDoorView is set; otherwise,
                    // receiving a picture clears the device's monitoring flag.
                    if (AppContext.isDoorView) {
                        return;
                    }
                    if (AppConfig.getAppConfig(mContext)
                            .getMonitoring(deviceSn)) {
                        AppConfig.getAppConfig(mContext)
                                .setMonitoring(deviceSn, false);
                    }
                    // addTime is when the device was added, in milliseconds; pictures stamped
                    // earlier than that are treated as stale retained messages.
                    long addTime = DeviceListManager._instance
                            .getAddTimeByDeviceId(deviceSn);
                    byte[] payload = message.getPayload();
                    // At least 8 bytes are needed: bytes 0 and 5 are markers, bytes 1 to 4 the
                    // timestamp, and bytes 6 and 7 the content kind checked in saveMsgtoFileAndDB.
                    if (payload.length < 8) {
                        Log.d(
                                TAG, "picture length is " + payload.length + ", discard it");
                        return;
                    }
                    byte[] tmp = payload;
                    Log.d(
                            TAG, deviceSn + " payload[5] is " + (char) payload[5]);
                    try {
                        // Bytes 1 to 4 form a big-endian count of seconds, which is converted to
                        // milliseconds; for example, bytes 00 00 01 00 give 256 seconds, so
                        // msgTime becomes 256000. The result is stored in the field msgTime, which
                        // saveMsgtoFileAndDB reads later.
                        msgTime = ((((((00000000 | (tmp[1] & 0xFF)) << 8)
                                | (tmp[2] & 0xFF)) << 8)
                                | (tmp[3] & 0xFF)) << 8)
                                | (tmp[4] & 0xFF);
                        msgTime *= 1000;
                        if (msgTime < addTime) {
                            Log.d(
                                    TAG, "[MQTT]message time stamp is less than device add time, msgTime: "
                                    + msgTime + ", addTime: " + addTime);
                            // Stale pictures go to cleanRetainMsg, which schedules their removal
                            // only if they are also more than six hours older than serverTime; in
                            // every case this message is dropped.
                            cleanRetainMsg(message, topic, deviceSn);
                            return;
                        }
                    } catch (RuntimeException e) {
                        Log.d(
                                TAG, "[MQTT]get message time stamp error, discard this message");
                        return;
                    }

                    // lock
                    while (AppContext.isClearingMessage) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A new timestamp means a different alarm, so the same-alarm flag in
                    // AppContext is reset before any other check.
                    if (msgTime != premsgTime) {
                        AppContext.isSameAlarm = false;
                    }

                    String newSn = deviceSn.substring(0, 1);
                    switch (newSn) {
                        case "M":
                        case "B":  //Door Bell
                        case "J":  //Crystal Bell
                        case "H":  //Mei Bell
                            Log.i(
                                    TAG, "[MQTT]picture message received");
                            // Same device and timestamp while no alarm device is active means the
                            // user already moved on to video but the device keeps sending frames.
                            // These frames are dropped, and the premsgTime assignment leaves its
                            // value unchanged.
                            if (deviceSn.equals(preDeviceId)
                                    && AppContext.currentAlarmDeviceId == null
                                    && msgTime == premsgTime) {
                                premsgTime = msgTime;
                                Log.d(
                                        TAG,
                                        "user already clicked 'watch the video', but device not receive command and continue sending pictures. In this case, these pictures should be discard");
                                return;
                            }
                            // A picture starts a new alarm when no alarm device is active, a
                            // different device is active, or the timestamp has changed. The
                            // previous device is told through a CLOSE_SOCKET broadcast to drop its
                            // socket, and serverTime is reset to now, so later age checks measure
                            // from this arrival.
                            if (AppContext.currentAlarmDeviceId == null
                                    || !AppContext.currentAlarmDeviceId
                                    .equals(deviceSn)
                                    || msgTime != premsgTime) {
                                if (preDeviceId != null) {
                                    Log.d(
                                            TAG, "new msg comes, notify close old socket");
                                    // 如果socket正在通信，需要将其关闭
                                    Intent intentClose = new Intent(
                                            "CLOSE_SOCKET");
                                    intentClose.putExtra("deviceId", preDeviceId);
                                    mContext.sendBroadcast(intentClose);
                                }
                                serverTime = System.currentTimeMillis();
                            }
                            // getRingTime is used as an index into ringTime, so it must be 0 to 3.
                            // The limit adds 7 seconds to the ring time: index 0 gives (10 + 2 +
                            // 5) * 1000 = 17000 ms, and index 3 gives 37000 ms. Older pictures
                            // already in the database are dropped here.
                            int TIME_INTERVAL = ringTime[AppConfig
                                    .getAppConfig(mContext).getRingTime(deviceSn)];
                            // 发送方发送消息时间到这里处理时间间隔
                            if (serverTime - msgTime >
                                    (TIME_INTERVAL + 2 + 5) * 1000) {
                                boolean ret = new MessageAbstractDao(
                                        mContext).isMessageAlreadyExist(new Date(
                                        msgTime), topic);
                                if (ret) {
                                    Log.d(
                                            TAG,
                                            "[MQTT]message already received! needn't deal with it");
                                    return;
                                }
                            }
                            Log.d(
                                    TAG, "get all messages of the device");

                            // One-element out parameter. saveMsgtoFileAndDB overwrites it with 0
                            // for a saved picture, 1 for a camera failure, 2 to 4 for alarms
                            // without a picture and -1 for unknown content; it stays -1 if that
                            // method returns before classifying the payload.
                            byte[] retValue = new byte[]{-1};
                            Log.d(
                                    TAG, "start to saveMsgtoFileAndDB");
                            IDetailMessage detailMessage;
                            // saveMsgtoFileAndDB saves the message info to file
                            // system and database
                            detailMessage = saveMsgtoFileAndDB(message, device, retValue);

                            Log.d(
                                    TAG, "saveMsgtoFileAndDB ok");

                            // A null result covers every case that produces no record, including
                            // the alarms without a picture (codes 2 to 4), so only saved pictures
                            // and camera failures get past here.
                            if (detailMessage == null) {
                                return;
                            }

                            MessageAbstract alarmMessage = detailMessage
                                    .getMessageAbstract();
                            // A camera failure still raises a notification and selects the device
                            // for video, but no video session is prepared.
                            if (retValue[0] == 1) {
                                Notify.alarm(mContext,
                                        alarmMessage.getTopic(),
                                        alarmMessage.getId());
                                AppConfig.currentVideoDevice = device;
                                return;
                            }
                            // 判断用户是否只想看日志
                            if (!AppConfig.getAppConfig(mContext)
                                    .getAlarmClose()) {
                                Notify.alarm(mContext,
                                        alarmMessage.getTopic(),
                                        alarmMessage.getId());
                                AppConfig.currentVideoDevice = device;
                            }
                            // Same age limit as the duplicate check above; stale pictures end
                            // here, after being saved and notified.
                            if (serverTime - msgTime > (ringTime[AppConfig
                                    .getAppConfig(mContext).getRingTime(deviceSn)] + 2 +
                                    5) * 1000) {
                                Log.d(
                                        TAG,
                                        "[MQTT]picture is sent 30s ago, needn't to do other operations except saving");
                                return;
                            }

                            // 判断用户是否只想看日志
                            if (AppConfig.getAppConfig(mContext)
                                    .getAlarmClose()) {
                                Log.d(
                                        TAG,
                                        "[MQTT]alarm is closed, do not need next step");
                                // close alarm
                                PeepHoleMsgFormat.getInstance(mContext).publish(130, deviceSn, null);
                                return;
                            }

                            // 用户没有在查看视频
                            if (AppContext.currentAlarmDeviceId == null ||
                                    !AppContext.currentAlarmDeviceId.equals(deviceSn) ||
                                    msgTime != premsgTime) {
                                Log.i(
                                        TAG, "[MQTT]new message comes");
                                AppContext.currentAlarmDeviceId = deviceSn;
                                AppContext.isNewMsgComes = true;
                                premsgTime = msgTime;
                                MqttCallbackHandler.videoConnectionStep = 1;
                                if (AppConfig.getAppConfig(mContext)
                                        .getTransmissionMode(deviceSn) == 0) {
                                    // Starts at most one network-info thread; a thread that is
                                    // still alive is left to finish.
                                    if (AppContext.thread_NetInfo == null
                                            || !AppContext.thread_NetInfo
                                            .isAlive()) {
                                        Log.d(
                                                TAG, "[P2P]start to get NAT info");
                                        AppContext.thread_NetInfo = new Thread(
                                                new GetNetInfoRunnable());
                                        AppContext.thread_NetInfo.start();
                                    } else {
                                        Log.d(
                                                TAG, "[P2P]is gettting NAT info now");
                                    }
                                    // Clears the transport type, then waits 500 ms on this thread
                                    // to give the network-info thread time to fill
                                    // AppContext.NetInfo before it is read.
                                    AppContext.transmission_type = "";
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (AppContext.NetInfo != null) {
                                        // NATType 0 means the type lookup failed, so a NAT-type
                                        // thread is started unless one is still running.
                                        if (AppContext.NATType == 0) {
                                            Log.d(
                                                    TAG,
                                                    "[P2P]get NAT type error, get again");
                                            if (AppContext.thread_NATType == null
                                                    || !AppContext.thread_NATType
                                                    .isAlive()) {
                                                Log.d(
                                                        TAG,
                                                        "[P2P]start to get NAT type");
                                                AppContext.thread_NATType = new Thread(
                                                        new GetNATTypeRunnable(
                                                                mContext));
                                                AppContext.thread_NATType
                                                        .start();
                                            } else {
                                                Log.d(
                                                        TAG,
                                                        "[P2P]is gettting NAT type now");
                                            }
                                        }
                                        ReceiveUDPThread ReceiveUDPThread = new ReceiveUDPThread(
                                                AppContext.iaddress,
                                                AppContext.localPort, deviceSn);
                                        ReceiveUDPThread.start();
                                        // On this path the network info is published through
                                        // PeepHoleMsgFormat, whatever the serial's first letter.
                                        PeepHoleMsgFormat.getInstance(mContext).publish(5, deviceSn, AppContext.NetInfo);
                                    } else {
                                        Log.d(
                                                TAG, "[P2P]NetInfo is null!");
                                        if (AppContext.NATType == 0) {
                                            Log.d(
                                                    TAG,
                                                    "[P2P]NAT type error, get again");
                                            if (AppContext.thread_NATType == null
                                                    || !AppContext.thread_NATType
                                                    .isAlive()) {
                                                Log.d(
                                                        TAG,
                                                        "[P2P]start to get NAT type");
                                                AppContext.thread_NATType = new Thread(
                                                        new GetNATTypeRunnable(
                                                                mContext));
                                                AppContext.thread_NATType
                                                        .start();
                                            } else {
                                                Log.d(
                                                        TAG,
                                                        "[P2P]is gettting NAT type now");
                                            }
                                        }
                                        ReceiveUDPThread ReceiveUDPThread = new ReceiveUDPThread(
                                                AppContext.iaddress,
                                                AppContext.localPort, deviceSn);
                                        ReceiveUDPThread.start();
                                        BasicFormat peepHoleFormat = PeepHoleMsgFormat.getInstance(mContext);
                                        // NetInfo is read again because the network-info thread
                                        // may have set it since the check above; if it is still
                                        // null, the device gets placeholder NAT info instead.
                                        byte[] netInfo = AppContext.NetInfo;
                                        if (netInfo == null) {
                                            sendUselessNATInfo(deviceSn);
                                        } else {
                                            peepHoleFormat.publish(5, deviceSn, netInfo);
                                        }
                                    }
                                } else {
                                    Log.d(
                                            TAG, "transfer video through MQTT");
                                    sendUselessNATInfo(deviceSn);
                                }
                            } else { // 类似当前用户已在点击查看视频，但设备在发送第一帧图片时，用户又主动查询然后设备又要发送图片的情况
                                Log.i(
                                        TAG,
                                        "[MQTT]picture is not the first one");
                                // Same device and timestamp as the active alarm: the alarm is
                                // continuing, so no new session is started.
                                premsgTime = msgTime;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {  //touch to unsubscribe the device data
                Log.d(
                        TAG,
                        "[MQTT]device is not in the current device list, so unsubscribe the device");

                // The serial is not in the device list, so every topic of its device family is
                // unsubscribed while the connection stays up. The topic list is chosen by the
                // serial's first letter, "S" devices also lose their alarm topics, and serials
                // with unknown letters stay subscribed.
                ConnectionManager cm = ConnectionManager.getInstance(mContext);
                String newSn = deviceSn.substring(0, 1);
                switch (newSn) {
                    case "J":  //Crystal Bell
                    case "B":  //Door Bell
                    case "M":
                        for (String msg : MessageTopicConstantValue.DeviceMYSubTopic) {
                            if (mqttConnection.isConnected()) {
                                cm.unsubscribe(mqttConnection.clientId, deviceSn + "/" + msg, null);
                            }
                        }
                        break;
                    case "C":  //Peep Hole
                        for (String msg : MessageTopicConstantValue.DeviceCZSubTopic) {
                            if (mqttConnection.isConnected()) {
                                cm.unsubscribe(mqttConnection.clientId, deviceSn + "/" + msg, null);
                            }
                        }
                        break;
                    case "D":
                        for (String msg : MessageTopicConstantValue.DeviceDVSubTopic) {
                            if (mqttConnection.isConnected()) {
                                cm.unsubscribe(mqttConnection.clientId, deviceSn + "/" + msg, null);
                            }
                        }
                        break;
                    case "H":  //Mei Bell
                        for (String msg : MessageTopicConstantValue.DeviceMYSubTopic) {
                            if (mqttConnection.isConnected()) {
                                cm.unsubscribe(mqttConnection.clientId, deviceSn + "/" + msg, null);
                            }
                        }
                        break;
                    case "S":
                        for (String msg : MessageTopicConstantValue.DeviceSASubTopic) {
                            if (mqttConnection.isConnected()) {
                                cm.unsubscribe(mqttConnection.clientId, deviceSn + "/" + msg, null);
                            }
                        }
                        for (String msg : MessageTopicConstantValue.DeviceSubAlarmTopic) {
                            if (mqttConnection.isConnected()) {
                                cm.unsubscribe(mqttConnection.clientId, deviceSn + "/" + msg, null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Topics whose type is not in the accepted list are logged and dropped.
            Log.i(TAG, "[MQTT]message is not valid, topic: " + topic);
            return;
        }
    }

    private void sendUselessNATInfo(String deviceId) {
        JsonObject natInfo = new JsonObject();
        JsonObject destMsg = new JsonObject();
        byte msg[] = null;
        try {
            natInfo.putInt("NATType", 0);
            natInfo.putInt("NATPort", 0);
            natInfo.put("NATIP", "0.0.0.0");
            if (AppContext.NetMask == null) {
                natInfo.put("NetMask", "0.0.0.0");
            } else {
                natInfo.put("NetMask", AppContext.NetMask);
            }
            natInfo.putInt("localPort", AppContext.localPort);
            if (AppContext.iaddress != null) {
                natInfo.put("localIp", AppContext.iaddress.getHostAddress());
            } else {
                natInfo.put("localIp", "0.0.0.0");
            }

            // A missing MAC is fetched through Utils.getMAC and kept in AppContext for later
            // calls; if it is still null, an empty string is sent.
            if (AppContext.MAC == null || AppContext.MAC.equals("")) {
                AppContext.MAC = Utils.getMAC();
            }
            natInfo.put("MAC", AppContext.MAC == null ? "" : AppContext.MAC);
            natInfo.put("networkType",
                    AppContext.networkType == null ? "" : AppContext.networkType);
            destMsg.put("NATInfo", natInfo);
            msg = destMsg.toString().getBytes("UTF-8");
        } catch (JsonException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(
                TAG, "[P2P]phone info:" + destMsg.toString());

        // If building or encoding the JSON failed, msg stays null and the literal "{}" is
        // published in its place, so the device still receives a payload.
        String newSn = deviceId.substring(0, 1);
        switch (newSn) {
            case "M":
                PeepHoleMsgFormat.getInstance(mContext).publish(5, deviceId, msg == null ? "{}".getBytes() : msg);
                break;
            case "B":  //Door Bell
                DoorBellMsgFormat.getInstance(mContext).publish(5, deviceId, msg == null ? "{}".getBytes() : msg);
                break;
            case "J":  //Crystal Bell
                CrystalBellMsgFormat.getInstance(mContext).publish(5, deviceId, msg == null ? "{}".getBytes() : msg);
                break;
            case "H":  //Mei Bell
                MeiBellMsgFormat.getInstance(mContext).publish(5, deviceId, msg == null ? "{}".getBytes() : msg);
                break;
            default:
                break;
        }

    }

    /**
     * Packs each sample into two bytes, low byte first; for example, {0x0102} becomes {0x02,
     * 0x01}. Null input gives null.
     */
    public byte[] shortToBytes(short[] src) {
        if (src == null) {
            return null;
        }
        int dstsize = src.length * 2;
        byte[] rst = new byte[dstsize];
        ByteBuffer.wrap(rst).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().put(src);
        return rst;
    }

    /**
     * 字节数组 to 短整型数组
     */
    public short[] bytesToShort(byte[] src) {
        // Reads pairs of bytes, low byte first, into samples; an odd final byte is ignored, so 5
        // bytes yield 2 samples. Null input gives null.
        if (src == null) {
            return null;
        }
        short[] rst = new short[src.length / 2];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(rst);
        return rst;
    }

    /**
     * Audio scratch state reused across messages on this handler's thread: buffer1 holds the last
     * raw payload, and buffer2 holds its samples, which are played after noise suppression.
     */
    public byte[] buffer1;
    public short[] buffer2;
    /**
     * Fixed 80-sample input and output blocks for the noise suppressor; the audio branch copies
     * whole blocks through them.
     */
    public short[] buffer3 = new short[80];
    public short[] buffer4 = new short[80];
    /**
     * Timestamp in milliseconds of the picture being handled. MsgHandle sets it, and
     * saveMsgtoFileAndDB reads it for its duplicate age check; both cleanRetainMsg and
     * saveMsgtoFileAndDB also declare locals with this name.
     */
    public long msgTime;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MessageArrived:
                Bundle bundle = msg.getData();
                String topicfromModulehandler = bundle.getString("topic");
                MsgHandle(topicfromModulehandler, (MqttMessage) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Ring durations in seconds, indexed by the value from AppConfig.getRingTime; they size the
     * window in which a picture still counts as fresh.
     */
    public int[] ringTime = {10, 15, 20, 30};

    /**
     * Recomputes the picture timestamp from bytes 1 to 4 of the message's current payload, so it
     * must run before saveMsgtoFileAndDB strips the first six bytes. A picture more than 6 * 3600
     * * 1000 = 21600000 ms older than serverTime is queued on AppContext.pool for
     * CleanRetainMsgRunnable, and 0 is returned; otherwise the timestamp is returned.
     */
    private long cleanRetainMsg(MqttMessage message, String topic,
                                String deviceSn) {
        long msgTime;
        byte[] tmp = message.getPayload();
        msgTime = ((((((00000000 | (tmp[1] & 0xFF)) << 8) | (tmp[2] & 0xFF)) << 8) | (tmp[3] & 0xFF)) << 8) | (tmp[4] & 0xFF);
        msgTime *= 1000;
        if (serverTime == 0l) {
            // 该时间为图片发送时间，serverTime为图片接收时间，初始值需置为当前系统时间
            serverTime = System.currentTimeMillis();
        }
        if ((serverTime - msgTime) > (6 * 3600 * 1000)) {
            Log.d(
                    TAG, "[MQTT]message is over time!");
            AppContext.pool.execute(new CleanRetainMsgRunnable(this,
                    topic, message, deviceSn));
            return 0l;
        }
        return msgTime;
    }

    /**
     * Synchronized on this handler. Checks the timestamp markers, rejects pictures older than six
     * hours, strips the six-byte prefix from the MQTT message in place, then classifies the
     * payload by the two bytes after that prefix. Normal pictures are written as a JPEG and as a
     * framed record in the video file. The first frame of an alarm also stores a new record and
     * raises per-device counters, while repeats reuse preMessage. Alarms without a picture only
     * record the event type.
     */
    public MessagePeepHoleDoorBell saveMsgtoFileAndDB(
            MqttMessage message, Deviceinfo device,
            byte[] retValue) {
        synchronized (this) {
            Log.d(
                    TAG, "calling method saveMsgtoFileAndDB()");
            byte[] payload = message.getPayload();
            String deviceSn = device.getFeedId();
            // The stored topic is always built from the device's feed id and the second entry of
            // DeviceMYSubTopic, whichever picture topic delivered the payload, so duplicate
            // lookups and records share one topic per device.
            String topic = deviceSn
                    + File.separator
                    + MessageTopicConstantValue.DeviceMYSubTopic[1];

            Date date = new Date();
            // Bytes 0 and 5 must hold one of the accepted marker values; byte 5 also decides the
            // event type further down.
            if (payload[0] != 0x5B
                    || (!(payload[5] == 0x5D || payload[5] == 0x30
                    || payload[5] == 0x31 || payload[5] == 0x32
                    || payload[5] == 0x33 || payload[5] == 0x37
                    || payload[5] == 0x38 || payload[5] == 'F'))) {
                Log.d(
                        TAG, "[MQTT]this picture has not time stamp, discard it");
                return null;
            }

            long msgTime;
            msgTime = cleanRetainMsg(message, topic, deviceSn);
            if (msgTime == 0l) {
                return null;
            }
            date.setTime(msgTime);
            // Replaces the message payload with everything after byte 5, so from here on
            // message.getPayload() starts at what was payload[6]; the local payload keeps the
            // original bytes for the checks below.
            ByteBuffer buffer = ByteBuffer.allocate(payload.length - 6);
            buffer.put(payload, 6, payload.length - 6);
            message.setPayload(buffer.array());
            // Original bytes 6 and 7 select the content kind: this pair marks a picture, 00 00 a
            // camera failure, and FF FF, 77 77 and 11 11 door-open, monitoring and motion alarms
            // that carry no picture.
            if (payload[6] == (byte) 0xFF && payload[7] == (byte) 0xD8) { //Normal picture message
                Log.d(
                        TAG, "start save picture to file");
                String picPath = AppConfig
                        .getAppConfig(mContext).getPicPath()
                        + "/" + deviceSn;
                File file = new File(picPath);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Log.d(
                                TAG, "fail to create directory");
                        return null;
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.ENGLISH);
                Log.d(
                        TAG, "start save picture to jpg file");
                // The name is the formatted local time followed by the epoch milliseconds; an
                // existing file with the same name, meaning a picture with the same timestamp, is
                // replaced.
                String fileName = sdf.format(date) + "_" + date.getTime();
                File out_file = new File(file, fileName + ".jpg");
                if (out_file.exists()) {
                    out_file.delete();
                    out_file = new File(file, fileName + ".jpg");
                }
                // The path is set only after the bytes are written, so it stays null on any write
                // error, and the method then returns null.
                String pictrue_filePath = null;
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(
                            out_file);
                    outputStream.write(message.getPayload());
                    pictrue_filePath = out_file.getAbsolutePath();
                    outputStream.flush();
                    outputStream.close();
                    Log.d(
                            TAG, "save picture to jpg file ok");
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                if (pictrue_filePath == null) {
                    Log.d(
                            TAG, "fail to save picture to jpg file");
                    return null;
                }

                MessagePeepHoleDoorBell mPeepHoleDoorBell = null;
                // A picture counts as a repeat when it matches the last saved device and timestamp
                // held in memory, or when the database already has a record with this time and
                // topic.
                boolean ret = preDeviceId != null && preDeviceId.equals(deviceSn) && date.getTime() == preMsgTime;
                if (!ret) {
                    MessageAbstractDao messageAbstractDao = new MessageAbstractDao(
                            mContext);
                    ret = messageAbstractDao.isMessageAlreadyExist(date, topic);
                }
                if (ret) {
                    // Time gap of the alarm message
                    int TIME_INTERVAL = ringTime[AppConfig
                            .getAppConfig(mContext).getRingTime(deviceSn)];
                    // Uses the field this.msgTime set in MsgHandle, not the local of the same
                    // name; with the shortest ring time, a repeat more than 17000 ms older than
                    // serverTime is dropped.
                    if (serverTime - this.msgTime > ((TIME_INTERVAL + 2 + 5) * 1000)) {
                        Log.d(
                                TAG,
                                "this picture time stamp is 30s ago and not the first one, discard it");
                        return null;
                    }
                    if (preMessage != null) {
                        Log.d(
                                TAG, "start save picture to .data file");
                        // Each frame in the video file is an 8-byte header followed by the picture
                        // bytes: the characters '0','0','d','c', then the four bytes of
                        // Utils.intToByteArray(length) in reverse order.
                        int length = message.getPayload().length;
                        byte[] bs = new byte[8 + length];
                        System.arraycopy(message.getPayload(), 0, bs, 8, length);
                        bs[0] = '0';
                        bs[1] = '0';
                        bs[2] = 'd';
                        bs[3] = 'c';
                        byte[] len = Utils.intToByteArray(length);
                        bs[4] = len[3];
                        bs[5] = len[2];
                        bs[6] = len[1];
                        bs[7] = len[0];
                        if (MqttCallbackHandler.videoPath == null) {
                            MqttCallbackHandler.generateFile(deviceSn + "/video", deviceSn);
                        }
                        MqttCallbackHandler.appendFile(
                                MqttCallbackHandler.videoPath, bs, 0, bs.length,
                                deviceSn);
                        Log.d(
                                TAG, "save picture to .data file ok");
                        // The existing record's picture path moves to the newest frame instead of
                        // a new record being added.
                        preMessage.setPicturePath(new String(pictrue_filePath
                                .getBytes()));
                        mPeepHoleDoorBell = preMessage;
                    } else {
                        Log.d(
                                TAG,
                                "this picture is not the first one, but preMessage is null, discard it");
                        return null;
                    }
                } else {
                    Log.d(
                            TAG, "start save picture to .data file 1");
                    // A first frame always starts a new video file, whereas repeats open one only
                    // when none exists.
                    MqttCallbackHandler.generateFile(deviceSn + "/video", deviceSn);
                    int length = message.getPayload().length;
                    byte[] bs = new byte[8 + length];
                    System.arraycopy(message.getPayload(), 0, bs, 8, length);
                    bs[0] = '0';
                    bs[1] = '0';
                    bs[2] = 'd';
                    bs[3] = 'c';
                    byte[] len = Utils.intToByteArray(length);
                    bs[4] = len[3];
                    bs[5] = len[2];
                    bs[6] = len[1];
                    bs[7] = len[0];
                    MqttCallbackHandler.appendFile(
                            MqttCallbackHandler.videoPath, bs, 0, bs.length,
                            deviceSn);
                    Log.d(
                            TAG, "save picture to .data file ok 1");
                    AppContext.isNewMsgComes = true;
                    // The event type is taken from byte 5 only when none is recorded for the
                    // device or the recorded one is a guest call, so a door-open, monitoring or
                    // motion type set earlier is kept. Byte 5 values 0x30, 0x32, 0x33 and 0x38
                    // change nothing, and a type that stays null is stored in the record as a
                    // guest call.
                    EnumAlarmingEventType alarmingType = AppContext.alarmingType
                            .get(deviceSn);
                    if (alarmingType == null
                            || alarmingType == EnumAlarmingEventType.GUEST_EVENT) {
                        switch (payload[5]) {
                            case 0x31:
                                alarmingType = EnumAlarmingEventType.MOTION_DETECT_EVENT;
                                AppContext.alarmingType.put(deviceSn,
                                        EnumAlarmingEventType.MOTION_DETECT_EVENT);
                                break;
                            case 'F':
                                alarmingType = EnumAlarmingEventType.DOOR_OPEN_EVENT;
                                AppContext.alarmingType.put(deviceSn,
                                        EnumAlarmingEventType.DOOR_OPEN_EVENT);
                                break;
                            case 0x37:
                                alarmingType = EnumAlarmingEventType.MONITOR_EVENT;
                                AppContext.alarmingType.put(deviceSn,
                                        EnumAlarmingEventType.MONITOR_EVENT);
                                break;
                            case 0x5D:
                                alarmingType = EnumAlarmingEventType.GUEST_EVENT;
                                AppContext.alarmingType.put(deviceSn,
                                        EnumAlarmingEventType.GUEST_EVENT);
                                break;
                        }
                    }
                    Log.d(
                            TAG, deviceSn + " alarmingType is " + alarmingType);
                    MessageAbstract messageAbstract = new MessageAbstract(
                            topic, date, false, device);
                    mPeepHoleDoorBell = new MessagePeepHoleDoorBell(
                            messageAbstract, new String(pictrue_filePath.getBytes()),
                            alarmingType == null ? EnumAlarmingEventType.GUEST_EVENT
                                    : alarmingType);
                    AppConfig appConfig = AppConfig
                            .getAppConfig(mContext);
                    // One per-type counter is incremented to match the event type; a null type
                    // increments none of them, while the total below is raised in every case.
                    if (alarmingType == EnumAlarmingEventType.GUEST_EVENT) {
                        // 访客呼叫
                        appConfig.setVisitorMsgNum(deviceSn,
                                appConfig.getVisitorMsgNum(deviceSn) + 1);
                    } else if (alarmingType == EnumAlarmingEventType.DOOR_OPEN_EVENT) {
                        // 门开事件
                        appConfig.setOpenMsgNum(deviceSn,
                                appConfig.getOpenMsgNum(deviceSn) + 1);
                    } else if (alarmingType == EnumAlarmingEventType.MONITOR_EVENT) {
                        // 实时监控
                        appConfig.setMonitorMsgNum(deviceSn,
                                appConfig.getMonitorMsgNum(deviceSn) + 1);
                    } else if (alarmingType == EnumAlarmingEventType.MOTION_DETECT_EVENT) {
                        // 运动检测
                        appConfig.setMotionMsgNum(deviceSn,
                                appConfig.getMotionMsgNum(deviceSn) + 1);
                    }

                    // 保存消息
                    appConfig.setAllMsgNum(deviceSn,
                            appConfig.getAllMsgNum(deviceSn) + 1);
                    Log.d(
                            TAG, "start save message to DB");
                    MessageListManager
                            .getInstance()
                            .addNewMessage(mPeepHoleDoorBell);
                    Log.d(
                            TAG, "save message to DB ok");
                }
                // Remembered only for normal pictures, so the next frame with the same device and
                // timestamp is recognised as a repeat without a database query.
                preMsgTime = date.getTime();
                preDeviceId = deviceSn;
                preMessage = mPeepHoleDoorBell;
                retValue[0] = 0;
                return mPeepHoleDoorBell;
            } else if (payload[6] == 0 && payload[7] == 0) { //Camera init failed

                Log.d(
                        TAG, "camera init failed");
                // A camera failure is stored with the text "camera init fail" in place of a
                // picture path and with whatever event type is recorded for the device, which may
                // be null.
                MessageAbstract messageAbstract = new MessageAbstract(topic,
                        date, false, device);
                MessagePeepHoleDoorBell mPeepHoleDoorBell = new MessagePeepHoleDoorBell(
                        messageAbstract, new String("camera init fail"),
                        AppContext.alarmingType.get(deviceSn)
                );
                MessageListManager.getInstance()
                        .addNewMessage(mPeepHoleDoorBell);
                retValue[0] = 1;
                return mPeepHoleDoorBell;
            } else if (payload[6] == (byte) 0xff && payload[7] == (byte) 0xff) {
                Log.d(
                        TAG, "this is door open alarming");
                // Alarms without a picture store the event type for the device, so the next
                // picture from it is recorded under that type; the method then returns null.
                retValue[0] = 2;
                AppContext.alarmingType.put(deviceSn,
                        EnumAlarmingEventType.DOOR_OPEN_EVENT);
            } else if (payload[6] == (byte) 0x77 && payload[7] == (byte) 0x77) {
                Log.d(
                        TAG, "this is　real－time　monitor　 alarming");
                retValue[0] = 3;
                AppContext.alarmingType.put(deviceSn,
                        EnumAlarmingEventType.MONITOR_EVENT);
            } else if (payload[6] == (byte) 0x11 && payload[7] == (byte) 0x11) {
                Log.d(
                        TAG, "this is motion detect alarming");
                retValue[0] = 4;
                AppContext.alarmingType.put(deviceSn,
                        EnumAlarmingEventType.MOTION_DETECT_EVENT);
            } else {
                Log.d(
                        TAG, "unknow message");
                retValue[0] = -1;
            }
            return null;
        }
    }
}
