package com.telraria.smarthome.cmdFormat;

import android.content.Context;

import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;

/**
 * @className: MeiBellMsgFormat
 * @classDescription: 美门铃信息报文处理类
 */

public class MeiBellMsgFormat extends CrystalBellMsgFormat {
    public static final String TAG = "MeiBellMsgFormat";

    public static MeiBellMsgFormat instance;

    public static MeiBellMsgFormat getInstance(Context context) {
        if (instance == null) {
            instance = new MeiBellMsgFormat(context);
        }

        return instance;
    }

    public MeiBellMsgFormat(Context context) {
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
        // CrystalBellMsgFormat sets Timestamp again when building, so the value set here is
        // replaced before the message is built.
        int stamp = (int) (System.currentTimeMillis() / 1000);
        Log.i(TAG,"[MQTT]stamp="+stamp);
        Timestamp = Utils.intToByteArray(stamp);
        byte[] message;

        message = super.GET_SEND_MSG_FORMAT(cmdType, option, data);

        Log.i(TAG,"send:"+ ByteArrayUtils.byteArray2String(message, 0, message.length));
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
	@Override
    public void PARSE_REV_STATE_MSG(byte[] buffer, String deviceId, int startIndex, int endIndex, int headSize)
    {
        int dSize = headSize;
        int res;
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

            // Only type 0xAA 0x00 is passed on; other sub-messages are skipped by their length.
            res = buffer[pos] & 0xff;
            if (res == 0xaa)
            {
                res = buffer[pos + 1] & 0xff;
                if (res == 0x00)
                {
                    // CrystalBellMsgFormat gets a range that ends after this sub-message;
                    // this loop then moves on to the next sub-message.
                    super.PARSE_REV_STATE_MSG(buffer, deviceId, startIndex, startIndex + msgLen + 6, headSize);

                } else
                {
                    Log.d(TAG,"[MQTT]not a ACK, needn't parse the message");
                }
            } else {
                Log.d(TAG,"[MQTT]not a ACK, needn't parse the message");
            }
            startIndex += msgLen + 6;
        }
    }
}
