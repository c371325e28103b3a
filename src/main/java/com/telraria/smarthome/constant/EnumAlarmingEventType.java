/*
 * Pairs each alarm event kind with an int code and a string resource for its text. Constants built
 * with two arguments set both fields. GUEST_EVENT uses the one-argument constructor, so its code
 * stays at the field default.
 */
package com.telraria.smarthome.constant;

import android.annotation.SuppressLint;
import android.support.annotation.IdRes;

import com.telraria.smarthome.R;

public enum EnumAlarmingEventType
{
    @SuppressLint("ResourceType")
    GUEST_EVENT(R.string.message_come),
    
    @SuppressLint("ResourceType")
    DOOR_OPEN_EVENT(65535, R.string.door_open_alarming),

    @SuppressLint("ResourceType")
    CAMERA_INIT_FAIL(0, R.string.camera_init_fail),
    
    @SuppressLint("ResourceType")
    MONITOR_EVENT(30583, R.string.real_time_monitoring),
    
    @SuppressLint("ResourceType")
    MOTION_DETECT_EVENT(4369, R.string.motion_detect),
    
    @SuppressLint("ResourceType")
    DOOR_BELL_REMOVE_EVENT(8738, R.string.door_bell_remove),
    
    @SuppressLint("ResourceType")
    LOCK_OPEN_EVENT(13107, R.string.lock_open);
    
    /**
     * -1 stays only for constants built with the one-argument constructor, which here is
     * GUEST_EVENT alone.
     */
    public int value = -1;
    
    /**
     * The field is public and not final, so callers can read it directly as well as through
     * getStringIdRes.
     */
    @IdRes
    public int stringIdRes;
    
    private EnumAlarmingEventType(@IdRes int stringIdRes)
    {
        this.stringIdRes = stringIdRes;
    }
    
    private EnumAlarmingEventType(int value, @IdRes int stringIdRes)
    {
        this.value = value;
        this.stringIdRes = stringIdRes;
    }
    
    @IdRes
    public int getStringIdRes()
    {
        return stringIdRes;
    }
    
    public int getValue()
    {
        return value;
    }
    
}
