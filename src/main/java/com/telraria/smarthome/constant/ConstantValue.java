/*
 * App-wide constants: codes for how a phone is tied to a device, a table of alarm sounds, and
 * request timeouts and check intervals in milliseconds. It also holds a retry limit for server
 * access and a plain-text camera failure message.
 */
package com.telraria.smarthome.constant;

import com.telraria.smarthome.R;

/**
 * Every field is static final. CHECK_SERVER_INTERVAL works out as 6*60*60*1000 = 21,600,000 ms,
 * and UPLOAD_DEVICE_STATISTICS as 24*60*60*1000*7 = 604,800,000 ms, which is still below the int
 * limit of 2,147,483,647.
 */
public class ConstantValue
{
    // 主手机
    public static final int MasterPhone = 0;
    
    // 废弃的主手机
    public static final int DeprecatedMasterPhone = 1;
    
    // 共享手机
    public static final int SharedPhone = 2;
    
    // 删除共享手机
    public static final int DeleteSharedPhone = 3;
    
    /**
     * Index 0 holds 0 instead of a raw resource id, so only index 1 refers to a sound file.
     */
    public static final int[] DOORVIEW_ALARM_MUSIC_IDS = {0,
        R.raw.door_view_alarm_001};
    
    // 向设备请求反馈时长
    public static final int WAIT_DEVICE_FEED_BACK_TIMEOUT = 3000;
    
    // 接口读取时长(短)
    public static final int REQUEST_API_READ_TIMEOUT_SHORT = 1500;
    
    // 接口连接时长(短)
    public static final int REQUEST_API_CONNECT_TIMEOUT_SHORT = 2000;
    
    // 接口读取时长(长)
    public static final int REQUEST_API_READ_TIMEOUT_LONG = 3000;
    
    // 接口连接时长(长)
    public static final int REQUEST_API_CONNECT_TIMEOUT_LONG = 3000;
    
    // 请求云存储接口超时
    public static final int REQUEST_CLOUD_STORAGE_API_TIMEOUT = 5000;
    
    // 服务器检查间隔(单位: ms)
    public static final int CHECK_SERVER_INTERVAL = 6 * 60 * 60 * 1000;
    
    // 上传设备统计信息间隔(单位: ms)
    public static final int UPLOAD_DEVICE_STATISTICS = 24 * 60 * 60 * 1000 * 7;
    
    // 获取工作服务器超时(单位: ms)
    public static final int REQUEST_GET_WORK_SERVER_TIMEOUT = 5000;
    
    // 访问服务器的最大次数
    public static final int TOTAL_ACCESS_SERVER_TIMES = 3;
    
    /**
     * This is a plain string, while EnumAlarmingEventType.CAMERA_INIT_FAIL of the same name
     * carries code 0 and a string resource.
     */
    public static final String CAMERA_INIT_FAIL = "camera init fail";
    
    // 设备信息最大刷新时间(单位: ms)
    public static final int MAX_DEVICE_UPDATE_TIME = 5 * 60 * 1000;

    // 查询mqtt服务状态的间隔(单位: ms)
    public static final int CHECK_MQTT_SERVICE_INTERVAL = 3 * 60 * 1000;
    
    // 最后显示所拍照片时长(单位：ms)
    public static final int DOORVIEW_LAST_PICTURE_SHOW_TIME = 10000;
    
    // 等待时长(单位: ms)
    public static final int DOORVIEW_WAITING_TIME = 5000;
}
