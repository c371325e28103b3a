/*
 * Maps a door-view event to rows of tb_doorViewMessage through ORMLite annotations: picture and
 * video paths, video start and stop times, a device id, a door-open alarm flag and a read flag.
 * Getters and setters wrap the public fields. Three constructors build an instance: empty, as a
 * copy, or from a start time, device id and video path.
 */
package com.telraria.smarthome.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_doorViewMessage")
public class DoorViewMessage {
    /**
     * Set by the database on insert through generatedId, and 0 until then.
     */
    @DatabaseField(generatedId = true) public int id;
    @DatabaseField public String picturePath;
    @DatabaseField public String videoPath;
    @DatabaseField public long videoStartTime;
    @DatabaseField public long videoStopTime;
    @DatabaseField public String deviceId;
    @DatabaseField public boolean alarmDoorOpen;
    @DatabaseField(columnName = "read")public boolean read;
    public String getDeviceId() {
        return deviceId;
    }
    public int getId() {
        return id;
    }
    public String getPicturePath() {
        return picturePath;
    }
    public String getVideoPath() {
        return videoPath;
    }
    public long getVideoStartTime() {
        return videoStartTime;
    }
    public long getVideoStopTime() {
        return videoStopTime;
    }
    public boolean isAlarmDoorOpen() {
        return alarmDoorOpen;
    }
    public boolean isRead() {
        return read;
    }
    public void setAlarmDoorOpen(boolean alarmDoorOpen) {
        this.alarmDoorOpen = alarmDoorOpen;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
    public void setRead(boolean read) {
        this.read = read;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }
    public void setVideoStopTime(long videoStopTime) {
        this.videoStopTime = videoStopTime;
    }
    /**
     * ORMLite needs this no-argument constructor to create objects when it reads rows.
     */
    public DoorViewMessage() {
        super();
    }
    /**
     * Copies the message, marking the copy as unread.
     */
    public DoorViewMessage(DoorViewMessage msg) {
        // id and alarmDoorOpen are not copied, so the copy keeps id 0 and alarmDoorOpen false, and
        // storing it makes a new row.
        super();
        picturePath = msg.getPicturePath();
        videoPath = msg.getVideoPath();
        videoStartTime=msg.getVideoStartTime();
        videoStopTime=msg.getVideoStopTime();
        deviceId=msg.getDeviceId();
        read=false;
    }
    public DoorViewMessage(long time, String deviceId, String videoPath) {
        super();
        // The given time becomes videoStartTime; picturePath stays null, videoStopTime 0 and
        // alarmDoorOpen false.
        videoStartTime=time;
        this.deviceId=deviceId;
        this.videoPath=videoPath;
        read=false;
    }
    
}
