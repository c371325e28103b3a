/*
 * Topic name parts for the message bus, which are then grouped into arrays of topics to subscribe
 * to or publish on for each kind of device. The single names are reused inside the arrays, while
 * the alarm topics are written out as literal multi-level paths.
 */
package com.telraria.smarthome.constant;

public class MessageTopicConstantValue
{
    public static final String PICTURE = "picture";
    
    public static final String PICTURE1 = "picture1";
    
    public static final String PICTURE2 = "picture2";
    
    public static final String PICTURE3 = "picture3";
    
    public static final String PICTURE4 = "picture4";
    
    public static final String PICTURE5 = "picture5";
    
    public static final String AUDIO = "audio";
    
    public static final String STATE = "state";
    
    public static final String VIDEO = "video";
    
    public static final String CMD = "cmd";
    
    public static final String INFO = "info";
    
    /**
     * These two names are mixed case, unlike the rest. MQTT topic matching is case-sensitive, so
     * the spelling must match exactly.
     */
    public static final String AUDIODEV = "AudioDev";
    
    public static final String AUDIOAPP = "AudioAPP";
    
    public static final String ONLINE = "online";
    
    // 设备订阅公用主题
    public static final String DeviceSubTopic[] = {STATE,
        PICTURE,
        PICTURE1,
        PICTURE2,
        PICTURE3,
        PICTURE4,
        PICTURE5,
        AUDIO,
        ONLINE,
        VIDEO,
        AUDIODEV,
        INFO};
    
    // 设备发布公用主题
    public static final String DevicePubTopic[] = {CMD};
    
    // 可视门铃设备订阅主题
    public static final String DeviceMYSubTopic[] = {STATE, PICTURE, INFO};
    
    /**
     * Holds STATE and ONLINE only.
     */
    public static final String DeviceCZSubTopic[] = {STATE, ONLINE};
    
    // 无线摄像头订阅主题
    public static final String DeviceDVSubTopic[] = {
        STATE};
    
    // 烟雾报警器订阅主题
    public static final String DeviceSASubTopic[] = {STATE,
        PICTURE1,
        PICTURE2,
        PICTURE3,
        PICTURE4,
        PICTURE5};
    
    // 报警主题：烟雾浓度、一氧化碳浓度、甲烷浓度、电池电量、温度、湿度
    public static final String DeviceSubAlarmTopic[] = {"alarm/smoke",
        "alarm/co",
        "alarm/ch4",
        "alarm/battery",
        "alarm/temp",
        "alarm/hudm"};
    
}
