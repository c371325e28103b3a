/*
 * Option tables and default values for device settings. Each int array lists the choices for one
 * setting, and the numbered scalars after it repeat those entries one by one so code can name a
 * single choice. Defaults are given either as a value or as an index into a table. Time windows
 * are strings that join two HH:MM times with a colon, and repeat defaults are bytes. An array and
 * its scalars are not linked by the code, so a change to one needs the same change to the other.
 */
package com.telraria.smarthome.constant;

public class DeviceParamConstantValue
{
    
    // 设备参数
    public static final int[] MONITOR_MODE_TIME_INTERVAL = {20, 30, 60, 120}; // 监控模式时间间隔(单位：秒)
    
    /**
     * Same value as MONITOR_MODE_TIME_INTERVAL[0] and MONITOR_MODE_TIME_INTERVAL_0.
     */
    public static final int MONITOR_MODE_TIME_INTERVAL_2019 = 20;// 监控模式时间间隔(单位：秒)
    
    /**
     * _0 to _3 equal MONITOR_MODE_TIME_INTERVAL[0] to [3], that is 20, 30, 60 and 120.
     */
    public static final int MONITOR_MODE_TIME_INTERVAL_0 = 20;// 监控模式时间间隔(单位：秒)
    
    public static final int MONITOR_MODE_TIME_INTERVAL_1 = 30;// 监控模式时间间隔(单位：秒)
    
    public static final int MONITOR_MODE_TIME_INTERVAL_2 = 60;// 监控模式时间间隔(单位：秒)
    
    public static final int MONITOR_MODE_TIME_INTERVAL_3 = 120;// 监控模式时间间隔(单位：秒)
    
    /**
     * Packs the start time 09:00 and the end time 18:00 into one string; the same form is used by
     * MOTION_DETECT_DEFAULT_SET_TIME.
     */
    public static final String MONITOR_MODE_DEFAULT_TIME_BUCKET = "09:00:18:00";// 监控默认时间段
    
    /**
     * 127 is binary 1111111, so its low seven bits are set; the other two repeat defaults use the
     * same value.
     */
    public static final byte MONITOR_MODE_DEFAULT_TIME_REPEAT = 127; // 监控模式默认重复日期
    
    public static final int[] MONITOR_MODE_TIMEOUT = {30, 60, 120, 180};// 监控模式录像时间
    
    /**
     * _0 to _3 equal MONITOR_MODE_TIMEOUT[0] to [3], that is 30, 60, 120 and 180.
     */
    public static final int MONITOR_MODE_TIMEOUT_0 = 30;// 监控模式录像时间(单位：秒)
    
    public static final int MONITOR_MODE_TIMEOUT_1 = 60;// 监控模式录像时间(单位：秒)
    
    public static final int MONITOR_MODE_TIMEOUT_2 = 120;// 监控模式录像时间(单位：秒)
    
    public static final int MONITOR_MODE_TIMEOUT_3 = 180;// 监控模式录像时间(单位：秒)
    
    /**
     * A single HH:MM time, unlike the two-time window strings of the other modes.
     */
    public static final String REGULAR_MONITOR_DEFAULT_TIME = "09:00"; // 指定时间默认值
    
    public static final byte REGULAR_MONITOR_DEFAULT_TIME_REPEAT = 127; // 指定时间默认重复日期
    
    public static final int[] REGULAR_MONITOR_TIMEOUT = {30, 60, 120, 180}; // 指定时间录像时间
    
    /**
     * _0 to _3 equal REGULAR_MONITOR_TIMEOUT[0] to [3], the same four values as the monitor-mode
     * timeouts.
     */
    public static final int REGULAR_MONITOR_TIMEOUT_0 = 30;// 指定时间录像时间(单位：秒)
    
    public static final int REGULAR_MONITOR_TIMEOUT_1 = 60;// 指定时间录像时间(单位：秒)
    
    public static final int REGULAR_MONITOR_TIMEOUT_2 = 120;// 指定时间录像时间(单位：秒)
    
    public static final int REGULAR_MONITOR_TIMEOUT_3 = 180;// 指定时间录像时间(单位：秒)
    
    public static final String MOTION_DETECT_DEFAULT_SET_TIME = "09:00:18:00"; // 移动侦测默认时间段
    
    public static final byte MOTION_DETECT_DEFAULT_TIME_REPEAT = 127; // 移动侦测默认重复日期
    
    /**
     * The first choice is 0 seconds, so the lowest option records for no time at all.
     */
    public static final int[] MOTION_DETECT_TIME = {0, 3, 6, 9}; // 移动侦测录像时间
    
    /**
     * _0 to _3 equal MOTION_DETECT_TIME[0] to [3].
     */
    public static final int MOTION_DETECT_TIME_0 = 0;// 移动侦测录像时间(单位：秒)
    
    public static final int MOTION_DETECT_TIME_1 = 3;// 移动侦测录像时间(单位：秒)
    
    public static final int MOTION_DETECT_TIME_2 = 6;// 移动侦测录像时间(单位：秒)
    
    public static final int MOTION_DETECT_TIME_3 = 9;// 移动侦测录像时间(单位：秒)
    
    public static final int VideoMode_FRAME_RATE_1 = 1;// 录像配置帧率
    
    public static final int VideoMode_FRAME_RATE_10 = 10;// 录像配置帧率
    
    /**
     * An alias of VideoMode_FRAME_RATE_10, so the default tracks that constant.
     */
    public static final int VideoMode_FRAME_RATE_DEFAULT_10 = VideoMode_FRAME_RATE_10;
    
    public static final int VideoMode_RESOLUTION_320_240 = 0;// 分辩率320*240
    
    public static final int VideoMode_RESOLUTION_640_480 = 1;// 分辨率640*480
    
    /**
     * An alias of VideoMode_RESOLUTION_320_240, so the default resolution code is 0.
     */
    public static final int VideoMode_RESOLUTION_DEFAULT_320_240 = VideoMode_RESOLUTION_320_240;
    
    public static final int VideoMode_DEFAULT_QVGA = 1;// 录像配置默认视频尺寸
    
    public static final int[] RingingTime_TIME = {10, 15, 20, 30};// 响铃时间
    
    public static final int DoorOpenSensitivity_DEFAULT_NORMAL = 1;// 门开灵敏度默认值
    
    public static final int MotionDetectTime_DEFAULT_NORMAL = 1;// 移动侦测默认值
    
    /**
     * _10 to _30 equal RingingTime_TIME[0] to [3].
     */
    public static final int RingingTime_TIME_10 = 10;// 响铃时间
    
    public static final int RingingTime_TIME_15 = 15;// 响铃时间
    
    public static final int RingingTime_TIME_20 = 20;// 响铃时间
    
    public static final int RingingTime_TIME_30 = 30;// 响铃时间
    
    /**
     * As an index into RingingTime_TIME, 0 selects 10, the same value as
     * RingingTime_DEFAULT_TIME_10.
     */
    public static final int RingingTime_DEFAULT_ID = 0;// 响铃时间默认第0项
    
    public static final int RingingTime_DEFAULT_TIME_10 = RingingTime_TIME_10;// 响铃时间默认值
    
    /**
     * The last entry, 0, matches PlaybackTime_TIME_ALWAYS.
     */
    public static final int[] PlaybackTime_TIME = {10, 20, 30, 0};// 回放时间
    
    public static final int PlaybackTime_TIME_10 = 10;// 回放时间
    
    public static final int PlaybackTime_TIME_20 = 20;// 回放时间
    
    public static final int PlaybackTime_TIME_30 = 30;// 回放时间
    
    public static final int PlaybackTime_TIME_ALWAYS = 0;// 回放时间
    
    public static final int PlaybackTime_DEFAULT_TIME_20 = PlaybackTime_TIME_20;// 回放时间默认值
    
    /**
     * Holds the same four values as PlaybackTime_TIME and does not include
     * PlaybackTime_TIMEOUT_60.
     */
    public static final int[] PlaybackTime_TIMEOUT = {10, 20, 30, 0};// 回放超时
    
    public static final int PlaybackTime_TIMEOUT_60 = 60;// 回放超时
    
    /**
     * Same value as PlaybackTime_TIME_ALWAYS and the last entry of PlaybackTime_TIMEOUT.
     */
    public static final int PlaybackTime_TIMEOUT_ALWAYS = 0;// 回放超时
    
    public static final int PlaybackTime_TIMEOUT_DEFAULT_60 = PlaybackTime_TIMEOUT_60;// 回放超时默认值
    
    /**
     * As an index into PlaybackTime_TIME, 1 selects 20, the same value as
     * PlaybackTime_DEFAULT_TIME_20.
     */
    public static final int PlaybackTime_DEFAULT_ID = 1;// 回放时间默认第1项
    
    public static final int TransmissionMode_DEFAULT_P2P = 0;// 默认不中转
    
    /**
     * Both 433 defaults are declared, with values 0 and 1.
     */
    public static final int Signal433_DEFAULT_VALUE0 = 0;// 433天线值
    
    public static final int Signal433_DEFAULT_VALUE1 = 1;// 433天线值
    
    public static final int WorkMode_DEFAULT_APP_MODE = 1;
    
    /**
     * The day image defaults run through this line and the next five; the night set follows.
     */
    public static final int DayBrightness_DEFAULT_VALUE = 12;// 日间亮度默认值
    
    public static final int DayContrastRatio_DEFAULT_VALUE = 18;// 日间对比度默认值
    
    public static final int DaySaturation_DEFAULT_VALUE = 60;// 日间饱和度默认值
    
    public static final int DayTone_DEFAULT_VALUE = 0;// 日间色度默认值
    
    public static final int DayGamma_DEFAULT_VALUE = 100;// 日间伽玛值默认值
    
    public static final int DayGain_DEFAULT_VALUE = 0;// 日间增益默认值
    
    public static final int NightBrightness_DEFAULT_VALUE = 20;// 夜间亮度默认值
    
    /**
     * A second night brightness default (0), separate from NightBrightness_DEFAULT_VALUE (20).
     */
    public static final int NightBrightness_DEFAULT_NORMAL = 0;// 夜间亮度默认值
    
    public static final int NightContrastRatio_DEFAULT_VALUE = 16;// 夜间对比度默认值
    
    public static final int NightSaturation_DEFAULT_VALUE = 0;// 夜间饱和度默认值
    
    public static final int NightTone_DEFAULT_VALUE = 0;// 夜间色度默认值
    
    public static final int NightGamma_DEFAULT_VALUE = 130;// 夜间伽玛值默认值
    
    public static final int NightGain_DEFAULT_VALUE = 0;// 夜间增益默认值
    
    public static final int NightSensitivity_DEFAULT_LOW_LIGHT = 1;// 夜视灵敏度默认值

}
