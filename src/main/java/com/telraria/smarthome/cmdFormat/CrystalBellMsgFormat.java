/*
 * Builds outgoing packets for the lock, audio-play and audio-record commands and reads device ACKs
 * for them, passing every other command and ACK to DoorBellMsgFormat. Sending writes a six-byte
 * sub-header and the payload from byte 18 onward, then lets the inherited generateUniversalPart
 * complete the packet. Receiving walks the body one type/cmd/len sub-message at a time. Results
 * appear as toasts, and a failed audio start is also pushed to StateMessageReceivedSubject
 * observers with a false flag in a Bundle. The shared object comes from getInstance.
 */
package com.telraria.smarthome.cmdFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;

/**
 * @className: CrystalBellMsgFormat
 * @classDescription: 门铃信息报文处理类（锁与音频指令）
 */

public class CrystalBellMsgFormat extends DoorBellMsgFormat {

    /**
     * Hides DoorBellMsgFormat.TAG, so logs written from this class carry this tag.
     */
    public static final String TAG = "CrystalBellMsgFormat";

    // 锁，音频播放与录制的事件定义
    public static final int CMD_LOCK = 0x8B;
    /**
     * The CMD_ and STATE_ constants hold the same values. The sender writes these values into byte
     * 21, and the ACK parser compares them with the 16-bit cmd field.
     */
    public static final int CMD_AUDIO_PLAY = 0x96;
    public static final int CMD_AUDIO_RECORD = 0x97;

    // 锁，音频播放与录制的状态定义
    public static final int STATE_LOCK = 0x8B;
    public static final int STATE_AUDIO_PLAY = 0x96;
    public static final int STATE_AUDIO_RECORD = 0x97;

    /**
     * This singleton slot is separate from DoorBellMsgFormat._instance, so each class's
     * getInstance returns an object of that class.
     */
    public static CrystalBellMsgFormat instance;

    /**
     * Creates the object on the first call; later calls return it and ignore their context
     * argument.
     */
    public static CrystalBellMsgFormat getInstance(Context context) {
        if (instance == null) {
            instance = new CrystalBellMsgFormat(context);
        }

        return instance;
    }

    public CrystalBellMsgFormat(Context context) {
        super(context);
    }

    /**
     * 获取发送报文
     * @param cmdType             命令类型
     * @param option              Monitor
     * @param data                数据内容
     * @return  byte[]            返回数据包
     */

    @Override
    public byte[] GET_SEND_MSG_FORMAT(int cmdType, Monitor option, byte[] data)
    {
        // Stores the current Unix time in seconds into the inherited Timestamp field before the
        // packet is built. The default branch goes to DoorBellMsgFormat, which sets Timestamp
        // again itself.
        int stamp = (int) (System.currentTimeMillis() / 1000);
        Log.i(TAG,"[MQTT]stamp="+stamp);
        Timestamp = Utils.intToByteArray(stamp);
        byte[] message;

        switch (cmdType)
        {
            //开锁/关锁的指令发送
            case CMD_LOCK: {
                // data must not be null in these three cases, because its length sizes the packet.
                // For example, 2 payload bytes give a 26-byte array with the payload at bytes 24
                // and 25.
                int dataLen = data.length;
                message = new byte[dataLen + 24];
                // Bytes 18 to 23 are the sub-header: type 0xBB 0x00, cmd 0x00 plus the command
                // code, then len 0x00 plus the payload length. Byte 23 keeps only the low eight
                // bits of dataLen.
                message[18] = (byte)0xBB;
                message[19] = 0x00;
                message[20] = 0x00;
                message[21] = (byte)0x8B;
                message[22] = 0x00;
                message[23] = (byte)dataLen;
                for (int i = 0; i < dataLen; i++)
                {
                    message[i + 24] = data[i];
                }
                // realLen counts the six sub-header bytes plus the payload, so a 2-byte payload
                // gives 8. Bytes 0 to 17 are not written here and are left to
                // generateUniversalPart.
                int realLen = dataLen + 6;

                generateUniversalPart(message, realLen);
                break;
            }
            //开始讲话的指令发送
            case CMD_AUDIO_PLAY:
            {
                int dataLen = data.length;
                message = new byte[dataLen + 24];
                message[18] = (byte)0xBB;
                message[19] = 0x00;
                message[20] = 0x00;
                message[21] = (byte)0x96;
                message[22] = 0x00;
                message[23] = (byte)dataLen;
                for (int i = 0; i < dataLen; i++)
                {
                    message[i + 24] = data[i];
                }
                int realLen = dataLen + 6;

                generateUniversalPart(message, realLen);
                break;
            }
            //开始监听的指令发送
            case CMD_AUDIO_RECORD:
            {
                int dataLen = data.length;
                message = new byte[dataLen + 24];
                message[18] = (byte)0xBB;
                message[19] = 0x00;
                message[20] = 0x00;
                message[21] = (byte)0x97;
                message[22] = 0x00;
                message[23] = (byte)dataLen;
                for (int i = 0; i < dataLen; i++)
                {
                    message[i + 24] = data[i];
                }
                int realLen = dataLen + 6;

                generateUniversalPart(message, realLen);
                break;
            }
            default:
            {
                message = super.GET_SEND_MSG_FORMAT(cmdType, option, data);

                break;
            }
        }
        Log.i(TAG,"send:"+ByteArrayUtils.byteArray2String(message, 0, message.length));
        return message;
    } //GET_SEND_MSG_FORMAT End


    /**
     * 解析接收到的ACK报文
     * @param buffer        数据包
     * @param deviceId      设备ID
     * @param startIndex    起始值
     * @param endIndex      结束值
     * @param headSize      包头长度
     */
    @SuppressLint("ResourceType")
	@Override
    public void PARSE_REV_STATE_MSG(byte[] buffer, String deviceId, int startIndex, int endIndex, int headSize)
    {
        // Each sub-message starts at headSize plus the body offset startIndex. With headSize 16
        // and startIndex 0, type is at 16-17, cmd at 18-19, len at 20-21 and the result byte at
        // 22.
        int dSize = headSize;
        // type(2) + cmd(2) + len(2) + data
        while (startIndex < endIndex)
        {
            int pos = startIndex + dSize;
            // Stops instead of reading past the buffer when the six header bytes do not fit; the
            // next check does the same when the announced payload does not fit.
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
                // The command is the big-endian 16-bit value of the two bytes after the type.
                int cmdType = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);
                pos += 4;
                // After skipping cmd and len, pos is the first payload byte. With a zero-length
                // payload at the end of the buffer, pos equals buffer.length, so res becomes -1
                // and no result branch below matches. The byte is signed, so values from 0x80 up
                // come out negative.
                int res = pos < buffer.length ? buffer[pos] : -1;
                switch (cmdType)
                {
                    // 关锁、开锁消息反馈
                    case CMD_LOCK:
                        // Codes 0 to 3 each pick one toast; any other value shows nothing.
                        if (res == 0x00)
                        {
                            AppContext.showToast(R.string.send_close_lock_command_success);
                        } else if (res == 0x01)
                        {
                            AppContext.showToast(R.string.send_close_lock_command_failed);
                        } else if (res == 0x02)
                        {
                            AppContext.showToast(R.string.send_open_lock_command_success);
                        } else if (res == 0x03)
                        {
                            AppContext.showToast(R.string.send_open_lock_command_failed);
                        }
                        break;
                    //开始讲话消息反馈
                    case CMD_AUDIO_PLAY:
                        // Only a failure is reported; a zero result shows no toast and notifies no
                        // observer.
                        if (res != 0)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("STATE_AUDIO_PLAY", false);
                            StateMessageReceivedSubject.StateMessageReceivedSubjectHolder.instance.notifyObserversMessageReceived(STATE_AUDIO_PLAY,deviceId, bundle);

                            AppContext.showToast(R.string.send_start_talk_command_failed);
                        }
                        break;
                    //开始收听消息反馈
                    case CMD_AUDIO_RECORD:
                        if (res != 0)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("STATE_AUDIO_RECORD", false);
                            StateMessageReceivedSubject.StateMessageReceivedSubjectHolder.instance.notifyObserversMessageReceived(STATE_AUDIO_RECORD,deviceId, bundle);

                            AppContext.showToast(R.string.send_start_listen_command_failed);
                        }
                        break;
                    //其他指令下对应"通用信息"的反馈
                    default:
                        // The parent gets this startIndex and an endIndex at the end of this
                        // sub-message, so it parses only this one; this loop then goes on to the
                        // next one.
                        super.PARSE_REV_STATE_MSG(buffer, deviceId, startIndex, startIndex + msgLen + 6, headSize);
                        break;
                }
            } else {
                Log.d(TAG,"[MQTT]not a ACK, needn't parse the message");
            }
            // Advances past the six-byte sub-header and its payload whether or not the sub-message
            // was an ACK, so msgLen 1 moves startIndex by 7.
            startIndex += msgLen + 6;
        }
    }
}
