/*
 * Maps device types to a numeric type code, an icon drawable and a name string, and finds a type
 * from either a code or a device id. The three static lookups by code use the same switch over the
 * DEVICE_TYPE_ fields. Codes that none of those switches match give null or 0. getTypeByDeviceId
 * instead reads the first character of an id, and it knows fewer types than the code lookups.
 */
package com.telraria.smarthome.constant;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;

public enum EnumDeviceType
{
    // 可视门铃
    DOOR_BELL(EnumDeviceType.DEVICE_TYPE_DOOR_BELL, R.drawable.doorbell, R.string.doorbell),
    
    // 灯泡
    NIGHT_LIGHT(EnumDeviceType.DEVICE_TYPE_NIGHT_LIGHT, R.drawable.icon_light, R.string.qlight),
    
    // 烟雾报警器
    SMOKE_ALARM(EnumDeviceType.DEVICE_TYPE_SMOKE_ALARM,
        R.drawable.smokealarm,
        R.string.smokealarm),
    
    // 智能中央空调控
    AIR_CONDITIONER(EnumDeviceType.DEVICE_TYPE_AIR_CONDITIONER, R.drawable.conditioner, R.string.airconditioner),
    
    // 猫眼
    PEEP_HOLE(EnumDeviceType.DEVICE_TYPE_PEEP_HOLE,
        R.drawable.peephole,
        R.string.peephole),
    
    // 插座
    POWER_STRIP(EnumDeviceType.DEVICE_TYPE_POWER_STRIP,
        R.drawable.powerstrip,
        R.string.power_strip),
    
    // 无线摄像头
    DOOR_VIEW(EnumDeviceType.DEVICE_TYPE_DOOR_VIEW, 0, 0),
    
    // 晶门铃
    CRYSTAL_BELL(EnumDeviceType.DEVICE_TYPE_CRYSTAL_BELL, R.drawable.crystalbell, R.string.crystalbell),
    
    // 魅门铃
    CHARM_BELL(EnumDeviceType.DEVICE_TYPE_CHARM_BELL, R.drawable.charmbell, R.string.charmbell);
    
    public final static int DEVICE_TYPE_SMOKE_ALARM = 0x5000; // 烟雾报警器
    
    public final static int DEVICE_TYPE_PEEP_HOLE = 0x7000; // 猫眼
    
    public final static int DEVICE_TYPE_POWER_STRIP = 0x8000; // 插座
    
    public final static int DEVICE_TYPE_AIR_CONDITIONER = 0x6000; // 智能中央空调控
    
    public final static int DEVICE_TYPE_DOOR_BELL = 0x3000;// 可视门铃
    
    public final static int DEVICE_TYPE_NIGHT_LIGHT = 0x4000;// 灯泡
    
    public final static int DEVICE_TYPE_DOOR_VIEW = 0x9000;// 无线摄像头
    
    public final static int DEVICE_TYPE_CRYSTAL_BELL = 0x2000;// 晶门铃
    
    public final static int DEVICE_TYPE_CHARM_BELL = 0x1000;// 魅门铃
    
    public final int value;
    
    public final int iconDrawableResId;
    
    public final int nameStringResId;
    
    EnumDeviceType(int value, int iconResId, int nameResId)
    {
        this.value = value;
        iconDrawableResId = iconResId;
        nameStringResId = nameResId;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public int getIconResId()
    {
        return iconDrawableResId;
    }
    
    public int getNameResId()
    {
        return nameStringResId;
    }
    
    /**
     * The name is read through AppContext.mAppContext, so that static field must be set before
     * this is called. For DOOR_VIEW the resource id passed is 0.
     */
    public String getNameString()
    {
        return AppContext.mAppContext.getString(nameStringResId);
    }
    
    /**
     * Returns null for any code not listed. For example, 0x3000 gives DOOR_BELL, and 0x5001 gives
     * null.
     */
    public static EnumDeviceType getTypeByValue(int typeValue)
    {
        EnumDeviceType enumDeviceType = null;
        switch (typeValue)
        {
            case DEVICE_TYPE_DOOR_BELL:
                enumDeviceType = DOOR_BELL;
                break;
            
            case DEVICE_TYPE_DOOR_VIEW:
                enumDeviceType = DOOR_VIEW;
                break;
                
            case DEVICE_TYPE_NIGHT_LIGHT:
                enumDeviceType = NIGHT_LIGHT;
                break;

            case DEVICE_TYPE_PEEP_HOLE:
                enumDeviceType = PEEP_HOLE;
                break;

            case DEVICE_TYPE_POWER_STRIP:
                enumDeviceType = POWER_STRIP;
                break;

            case DEVICE_TYPE_SMOKE_ALARM:
                enumDeviceType = SMOKE_ALARM;
                break;

            case DEVICE_TYPE_AIR_CONDITIONER:
                enumDeviceType = AIR_CONDITIONER;
                break;

            case DEVICE_TYPE_CRYSTAL_BELL:
                enumDeviceType = CRYSTAL_BELL;
                break;

            case DEVICE_TYPE_CHARM_BELL:
                enumDeviceType = CHARM_BELL;
                break;

        }
        return enumDeviceType;
    }
    
    /**
     * Returns 0 both for codes that are not listed and for DOOR_VIEW, so callers can't tell those
     * two cases apart by the result.
     */
    public static int getIconResIdByValue(int typeValue)
    {
        int mIconResId = 0;
        
        switch (typeValue)
        {
            case DEVICE_TYPE_DOOR_BELL:
                mIconResId = DOOR_BELL.getIconResId();
                break;
            
            case DEVICE_TYPE_DOOR_VIEW:
                mIconResId = DOOR_VIEW.getIconResId();
                break;
                
            case DEVICE_TYPE_NIGHT_LIGHT:
                mIconResId = NIGHT_LIGHT.getIconResId();
                break;

            case DEVICE_TYPE_PEEP_HOLE:
                mIconResId = PEEP_HOLE.getIconResId();
                break;

            case DEVICE_TYPE_POWER_STRIP:
                mIconResId = POWER_STRIP.getIconResId();
                break;

            case DEVICE_TYPE_SMOKE_ALARM:
                mIconResId = SMOKE_ALARM.getIconResId();
                break;

            case DEVICE_TYPE_AIR_CONDITIONER:
                mIconResId = AIR_CONDITIONER.getIconResId();
                break;

            case DEVICE_TYPE_CRYSTAL_BELL:
                mIconResId = CRYSTAL_BELL.getIconResId();
                break;

            case DEVICE_TYPE_CHARM_BELL:
                mIconResId = CHARM_BELL.getIconResId();
                break;

        }
        return mIconResId;
    }
    
    /**
     * Works like getIconResIdByValue, with name resources in place of icons, and also gives 0 for
     * DOOR_VIEW and for unknown codes.
     */
    public static int getProductNameResIdByValue(int typeValue)
    {
        int productNameResId = 0;
        
        switch (typeValue)
        {
            case DEVICE_TYPE_DOOR_BELL:
                productNameResId = DOOR_BELL.getNameResId();
                break;
            
            case DEVICE_TYPE_DOOR_VIEW:
                productNameResId = DOOR_VIEW.getNameResId();
                break;
                
            case DEVICE_TYPE_NIGHT_LIGHT:
                productNameResId = NIGHT_LIGHT.getNameResId();
                break;

            case DEVICE_TYPE_PEEP_HOLE:
                productNameResId = PEEP_HOLE.getNameResId();
                break;

            case DEVICE_TYPE_POWER_STRIP:
                productNameResId = POWER_STRIP.getNameResId();
                break;

            case DEVICE_TYPE_SMOKE_ALARM:
                productNameResId = SMOKE_ALARM.getNameResId();
                break;

            case DEVICE_TYPE_AIR_CONDITIONER:
                productNameResId = AIR_CONDITIONER.getNameResId();
                break;

            case DEVICE_TYPE_CRYSTAL_BELL:
                productNameResId = CRYSTAL_BELL.getNameResId();
                break;

            case DEVICE_TYPE_CHARM_BELL:
                productNameResId = CHARM_BELL.getNameResId();
                break;

        }
        return productNameResId;
    }
    
    /**
     * Only the first character is matched, and the match is case-sensitive. For example, an id
     * starting with B gives DOOR_BELL, while one starting with b, or with any unlisted letter,
     * gives null. An empty id makes substring throw StringIndexOutOfBoundsException. No letter
     * maps to NIGHT_LIGHT or AIR_CONDITIONER, so those two types never come from an id.
     */
    public static EnumDeviceType getTypeByDeviceId(String deviceId)
    {
        EnumDeviceType enumDeviceType = null;
        switch (deviceId.substring(0, 1))
        {
            case "D":
                enumDeviceType = DOOR_VIEW;
                break;

            case "M":
                enumDeviceType = PEEP_HOLE;
                break;

            case "C":
                enumDeviceType = POWER_STRIP;
                break;

            case "S":
                enumDeviceType = SMOKE_ALARM;
                break;

            case "B":
                enumDeviceType = DOOR_BELL;
                break;

            case "J":
                enumDeviceType = CRYSTAL_BELL;
                break;

            case "H":
                enumDeviceType = CHARM_BELL;
                break;

        }
        return enumDeviceType;
    }
};
