/*
 * Receives Paho MQTT client callbacks for one client handle and passes each arrived message to an
 * MqttMsgArrived handler running on its own HandlerThread, so payload processing leaves the MQTT
 * callback thread. On connection loss it logs the loss, sets the matching MqttConnection to status
 * 3, and asks AppContext to reconnect in the cases it selects. Static helpers map a topic's type
 * segment to an integer code, build timestamped files under a per-device directory, and append
 * video frames or raw audio bytes to files. The context, broadcast intent and frame-timing fields
 * are static, so all instances share them.
 */
package com.telraria.smarthome.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.constant.MessageTopicConstantValue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import unnamed.ConnectionManager;
import unnamed.StringHelper;
import unnamed.MqttConnection;

public class MqttCallbackHandler implements MqttCallback{

    public static final String TAG = "MqttCallbackHandler";

    /**
     * Each constructor overwrites this shared context, so the most recently built handler's
     * context is used. generateFile and appendFile read it, so a handler must be constructed
     * before either is called.
     */
    public static Context context;

    public String clientHandle;

    public static final String MSG_ARRIVED = "MSG_ARRIVED";

    public static final String GET_DEVICE_NET_INFO_OK = "DEVICE_CONNECTING";
    public static boolean isGetNetInfoOk = false;

    public static String videoPath;

    /**
     * A single intent is reused by every appendFile broadcast, and its extras are replaced on each
     * call.
     */
    public static Intent intent_msgArrived;

    /**
     * Cap in bytes: 100 * 1024 = 102400. appendFile drops any chunk whose count is above this.
     */
    public static final int MAX_PICTURE_LENGTH = 100 * 1024;

    public HandlerThread mHandlerThread;
    public MqttMsgArrived mMqttMsgArrived;

    /**
     * Each instance starts its own HandlerThread. start() runs before getLooper(), so the looper
     * exists when MqttMsgArrived is built on it.
     */
    public MqttCallbackHandler(Context context, String clientHandle) {
        MqttCallbackHandler.context = context;
        this.clientHandle = clientHandle;
        intent_msgArrived = new Intent();
        intent_msgArrived.setAction(MSG_ARRIVED);

        mHandlerThread= new HandlerThread("HANDLER_MQTT_MSG_THREAD");
        mHandlerThread.start();
        mMqttMsgArrived = new MqttMsgArrived(context, clientHandle, mHandlerThread.getLooper());
    }

    /**
     * The MqttMessage travels as the Message obj with what 0, and the topic goes in the bundle
     * under "topic". sendToTarget only queues the message, so the caller returns at once and
     * processing happens on the handler thread.
     */
    private void handlerMqttMsg(String topic, MqttMessage message){
        Message msg_msgArrived = mMqttMsgArrived.obtainMessage(0, message);
        Bundle bundle = new Bundle();
        bundle.putString("topic",topic);
        msg_msgArrived.setData(bundle);
        msg_msgArrived.sendToTarget();
    }

    @Override
    public void connectionLost(Throwable cause) {
        if (cause != null) {

            final MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
            if(c !=null) {
                // The nested cause's string is searched for "ETIMEDOUT" at characters 43 to 51.
                // Requiring a length above 52 keeps subSequence(43, 52) in range. A reconnect is
                // attempted only when that match holds and the network is reported available.
                if (cause.getCause() != null) {
                    String sb = cause.getCause().toString();
                    if (sb.length() > 52) {
                        String err = sb.subSequence(43, 52).toString();
                        if (err.equals("ETIMEDOUT")) {
                            if(AppContext.isNetworkAvailable()){
                                AppContext.reconnect();
                            }
                        }
                    }
                }
                Log.i(TAG, StringHelper.newBuilder("[MQTT]connection lost, cause is: ").append(cause.toString()).toString());
                c.appendLog("Connection Lost");
                // Status 3 is the same code that ActionListener reports after a disconnect.
                c.setStatus(3);
            }
        }else{
            Log.i(TAG, "[MQTT]connection lost, cause is null");
            final MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
            if(c !=null) {
                c.appendLog("Connection Lost");
                c.setStatus(3);
            }

            // With a null cause, reconnect is requested with no network check, even when no
            // connection was found for this handle.
            AppContext.reconnect();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
		byte[] msg = message.getPayload();
		final int len = msg.length;
		Log.d(TAG, String.format("[MQTT]msg arrived, topic: %s, length: %s, qos: %s, retain: %s, type: %s", topic, len, message.getQos(), message.isRetained(), ByteArrayUtils.byteArray2String(msg, 18, 4)));

		// The message is handed off without further checks, so messageArrived itself does no
		// parsing beyond the log line.
		handlerMqttMsg(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    	
    }

    /**
     * A null name passes this check. Any other name fails if it contains '/' or '\\' or equals "."
     * or "..", which keeps a device id to one path segment.
     */
    private static boolean isSingleName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals(".."));
    }

    /**
     * Returns null if the device id fails isSingleName, if the directory cannot be created, or if
     * the topic type is not picture, audio or video. The name is the formatted time plus the epoch
     * millis. For example, a picture topic gives something like 20240101_120000_1704110400000.jpg
     * in picPath/deviceId.
     */
    public static File generateFile(String topic, String deviceId) {
        if (!isSingleName(deviceId)) {
            Log.d(TAG, "generate file failed, invalid device id");
            return null;
        }
        String path = StringHelper.join(AppConfig.getAppConfig(context).getPicPath(), "/", deviceId);
        File dir = new File(path);
        if (!dir.exists()) {
            if(!dir.mkdirs()){
                return null;
            }
        }
        String fileName = null;
        File fileOut = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        Date date = new Date();
        fileName = dateFormat.format(new Date()) + "_" + date.getTime();
        String suffix = ".jpg";
        // The suffix variable tracks the chosen extension so the clash rename below keeps it:
        // ".jpg" for type 258, ".wav" for 259 and ".data" for 260.
        if (getType(topic) == 258) {
            fileOut = new File(dir, StringHelper.concat(fileName, ".jpg"));
        } else if (getType(topic) == 259) {
            suffix = ".wav";
            fileOut = new File(dir, StringHelper.concat(fileName,".wav"));
        } else if (getType(topic) == 260) {
            suffix = ".data";
            fileOut = new File(dir, StringHelper.concat(fileName,".data"));
            // videoPath is static, so each new video file replaces the path remembered for any
            // earlier one.
            videoPath = fileOut.getAbsolutePath();
        }
        // On a name clash, "_1" is inserted before the suffix, for example name_1.jpg. This is
        // tried once.
        if (fileOut != null && fileOut.exists()) {
            fileOut = new File(dir, StringHelper.builderOf(fileName, "_").append(String.valueOf(1)).append(suffix).toString());
        }

        return fileOut;
    }

    // Maps the type part of a topic to a message type code
    public static int getType(String topic) {
        // Matches are exact and case-sensitive. For example, "picture3" gives 258 and "audio"
        // gives 259, while any unmatched type falls through to 256.
        String type = StringUtils.getTypeStrFromTopic(topic);
        if (type.equals("audio")) {
            return 259;
        } else if (type.equals("picture") || type.equals("picture1") || type.equals("picture2")
                || type.equals("picture3") || type.equals("picture4") || type.equals("picture5")) {
            return 258;
        } else if (type.equals("state")) {
            return 257;
        } else if (type.equals("video")) {
            return 260;
        } else if (type.equals("online")) {
            return 261;
        } else if (type.equals(MessageTopicConstantValue.DeviceSubAlarmTopic[0])
                || type.equals(MessageTopicConstantValue.DeviceSubAlarmTopic[1])
                || type.equals(MessageTopicConstantValue.DeviceSubAlarmTopic[2])
                || type.equals(MessageTopicConstantValue.DeviceSubAlarmTopic[3])
                || type.equals(MessageTopicConstantValue.DeviceSubAlarmTopic[4])
                || type.equals(MessageTopicConstantValue.DeviceSubAlarmTopic[5])) {
            return 262;
        }
        return 256;
    }

    /**
     * Time in ms of the last frame written by appendFile, or 0 before the first frame. It is
     * shared across all files and devices.
     */
    public static long preFrameTime = 0;
    public static long currentTime = 0;
    /**
     * Set to the file length before each append, which is the byte offset where the newest record
     * begins.
     */
    public static int front;
    public static boolean isfirst = true;
    public static boolean isRealTime = false;
    public static int videoConnectionStep = 0;
    /**
     * Writes one record per call: two delta bytes followed by the frame. offset plus count must
     * lie within content, or arraycopy throws before the try block.
     */
    public static void appendFile(String fileName, byte[] content, int offset,int count,String deviceId) {
        if (fileName == null || fileName.equals("")) {
            Log.d(TAG, "append file failed, file name is null");
            return;
        }
        //若接收包的长度大于配置的长度，则将此包丢弃
        if (count < 0 || count > MAX_PICTURE_LENGTH) {
            Log.d(TAG, "append file failed, content is too large");
            return;
        }
        // The copied slice is both broadcast and written, so the caller's buffer is not held.
        byte[] realContent = new byte[count];
        System.arraycopy(content,offset,realContent,0,count);
        byte[] lenByte= new byte[2];

        currentTime = System.currentTimeMillis();

        intent_msgArrived.putExtra("content", realContent);
        intent_msgArrived.putExtra("deviceId", deviceId);
        // The broadcast goes out before the file write, so receivers get the frame even if the
        // write later fails.
        context.sendBroadcast(intent_msgArrived);

        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(fileName, "rw");
            front = (int)randomFile.length();
            randomFile.seek(randomFile.length());

            // Each frame is preceded by two bytes holding the time since the previous frame
            if(preFrameTime != 0){
                // The delta in ms is stored big-endian in the low 16 bits. For example, 300 ms is
                // 0x012C, giving bytes 0x01 and 0x2C. Values above 65535 keep only those 16 bits.
                int len = (int) (currentTime - preFrameTime);
                lenByte[0] =(byte) (len >> 8);
                lenByte[1] =(byte) (len >> 0);
            }else {
                // The first frame after start, while preFrameTime is 0, gets a delta of 0.
                lenByte[0] = 0;
                lenByte[1] = 0;
            }

            // The reference time moves before the write, so the next frame's delta is measured
            // from this one even if this write throws.
            preFrameTime = currentTime;
            randomFile.write(lenByte);
            randomFile.write(realContent, 0, realContent.length);
            randomFile.close();
        } catch (IOException e) {
        	Log.e(TAG, "[VIDEO]Exception, appendFile failed");
            e.printStackTrace();
        } finally {
            // The finally block closes the file when a write throws before the explicit close.
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Appends raw bytes with no delta header, unlike appendFile. A null deviceId passes the check
     * and is concatenated as "null".
     */
    public static void appendAudioFile(byte[] content,String deviceId){
        if (!isSingleName(deviceId)) {
            Log.d(TAG, "append audio file failed, invalid device id");
            return;
        }

        String path = AppConfig.DEFAULT_APP_ROOT_PATH+deviceId+".pcm";
            File f = new File(path);
            // A failed createNewFile is only printed, because opening the file in "rw" mode below
            // also creates it.
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            RandomAccessFile randomFile = null;
            try {
                randomFile = new RandomAccessFile(path, "rw");
                randomFile.seek(randomFile.length());
                randomFile.write(content, 0, content.length);
                randomFile.close();
            } catch (IOException e) {
            	Log.e(TAG, "[VIDEO]Exception, appendFile failed");
                e.printStackTrace();
            } finally {
                if (randomFile != null) {
                    try {
                        randomFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

    }
}
