/*
 * An ORMLite row that also travels between components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, or every later field reads garbage.
 * CREATOR builds instances from a Parcel through HMessageCreator. The getters are read-only;
 * getAlarmType maps the stored int back to the enum.
 */
package com.telraria.smarthome.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telraria.smarthome.constant.EnumAlarmingEventType;

import java.util.Date;

import unnamed.HMessageCreator;

/**
 * Legacy message row (schema 13 and before), table tb_message. Upgrade step 13 of DatabaseHelper
 * copies these rows into MessageAbstract + MessagePeepHoleDoorBell. The payload holds the picture
 * path; alarmType is an EnumAlarmingEventType ordinal.
 */
@DatabaseTable(tableName = "tb_message")
public class HMessage implements Parcelable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String topic;
	@DatabaseField
	public Date time;
	@DatabaseField
	public boolean read;
	/**
	 * Stores the device's id as a foreign key; foreignAutoRefresh loads the full Deviceinfo row
	 * whenever a message is queried.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public Deviceinfo device;
	/**
	 * BYTE_ARRAY keeps the payload as a blob column instead of a serialized object.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	public byte[] payload;
	@DatabaseField
	public String video_path;
	@DatabaseField
	public long video_stop_time;
	@DatabaseField(columnName = "alarmType")
	public int alarmType;
	@DatabaseField
	public boolean alarm_door_open;
	@DatabaseField
	public boolean clean;

	public static final Parcelable.Creator<HMessage> CREATOR = new HMessageCreator();

	/**
	 * ormlite must have an empty constructor
	 */
	public HMessage() {
		super();
	}

	public HMessage(Parcel source) {
		id = source.readInt();
		topic = source.readString();
		// The Date goes through Serializable, so a null time comes back as null.
		time = (Date) source.readSerializable();
		read = source.readInt() == 1;
		// Deviceinfo's class loader is needed to find its CREATOR; a null device written by
		// writeParcelable reads back as null.
		device = source.readParcelable(Deviceinfo.class.getClassLoader());
		// Returns null when writeByteArray was given null, so an empty payload round-trips.
		payload = source.createByteArray();
		video_path = source.readString();
		video_stop_time = source.readLong();
		alarmType = source.readInt();
		alarm_door_open = source.readInt() == 1;
		clean = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeInt(id);
		dest.writeString(topic);
		dest.writeSerializable(time);
		dest.writeInt(read ? 1 : 0);
		// The device is nested through its own writeToParcel, in the field order that Deviceinfo
		// defines.
		dest.writeParcelable(device, flags);
		dest.writeByteArray(payload);
		dest.writeString(video_path);
		dest.writeLong(video_stop_time);
		dest.writeInt(alarmType);
		dest.writeInt(alarm_door_open ? 1 : 0);
		dest.writeInt(clean ? 1 : 0);
	}

	public String getTopic() {
		return topic;
	}

	public Date getTime() {
		return time;
	}

	public boolean isRead() {
		return read;
	}

	public Deviceinfo getDevice() {
		return device;
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getVideo_path() {
		return video_path;
	}

	public long getVideo_stop_time() {
		return video_stop_time;
	}

	public EnumAlarmingEventType getAlarmType() {
		// Ordinal lookup: 0 is the first constant, and a value outside 0..count-1 throws
		// ArrayIndexOutOfBoundsException. Reordering the enum changes the meaning of stored rows.
		return EnumAlarmingEventType.values()[alarmType];
	}
}
