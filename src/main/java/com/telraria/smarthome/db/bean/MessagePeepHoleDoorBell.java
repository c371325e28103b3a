/*
 * Stores the detail of one doorbell event (a picture path, an optional video with start and end
 * times, and an alarm type) in its own ORMLite table, linked to a required MessageAbstract header.
 * The alarm type is kept as an enum ordinal int and turned back into EnumAlarmingEventType when
 * read. Objects are built empty by ORMLite, by one of two constructors, or from a Parcel. They
 * implement IDetailMessage so callers holding only the interface can reach the header.
 */
package com.telraria.smarthome.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telraria.smarthome.constant.EnumAlarmingEventType;

@DatabaseTable(tableName = MessagePeepHoleDoorBell.TABLE_NAME)
public class MessagePeepHoleDoorBell implements Parcelable,  IDetailMessage {
	public final static String TABLE_NAME = "tb_peephole_doorbell_message";

	public final static String COLUMN_NAME_id = "id";
	public final static String COLUMN_NAME_pciturePath = "pciture_path";
	public final static String COLUMN_NAME_videoPath = "video_path";
	public final static String COLUMN_NAME_videoStartTime = "video_start_time";
	public final static String COLUMN_NAME_videoEndTime = "video_end_time";
	public final static String COLUMN_NAME_alarmType = "alarm_type";
	public final static String COLUMN_NAME_messageAbstract = "abstract_id";

	@DatabaseField(columnName = COLUMN_NAME_id, generatedId = true)
	public int id;
	@DatabaseField(columnName = COLUMN_NAME_pciturePath)
	public String picturePath;
	@DatabaseField(columnName = COLUMN_NAME_videoPath)
	public String videoPath;
	@DatabaseField(columnName = COLUMN_NAME_videoStartTime)
	public long videoStartTime;
	@DatabaseField(columnName = COLUMN_NAME_videoEndTime)
	public long videoEndTime;
	/**
	 * Holds an EnumAlarmingEventType ordinal, so reordering or inserting enum constants changes
	 * the meaning of rows already saved.
	 */
	@DatabaseField(columnName = COLUMN_NAME_alarmType)
	public int alarmType;
	/**
	 * Lets the header's foreign collection find these rows; it cannot be null, so a header must be
	 * set before the row is created, and auto refresh loads the header's fields on query.
	 */
	@DatabaseField(foreignAutoRefresh = true, foreign = true, columnName = COLUMN_NAME_messageAbstract, canBeNull = false)
	public MessageAbstract messageAbstract;

	/**
	 * ormlite must have an empty constructor
	 */
	public MessagePeepHoleDoorBell() {
		super();
	}

	@Override
	public MessageAbstract getMessageAbstract() {
		return messageAbstract;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the pciturePath
	 */
	public String getPicturePath() {
		return picturePath;
	}

	/**
	 * @param pciturePath
	 *            the pciturePath to set
	 */
	public void setPicturePath(String pciturePath) {
		this.picturePath = pciturePath;
	}

	/**
	 * @return the videoPath
	 */
	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * Only a null path means no video; any non-null value counts, and the start and end times are
	 * not checked.
	 */
	public boolean isHavingVideo() {
		return !(null == videoPath);
	}

	/**
	 * @param videoPath
	 *            the videoPath to set
	 */
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	/**
	 * @return the videoStartTime
	 */
	public long getVideoStartTime() {
		return videoStartTime;
	}

	/**
	 * @param videoStartTime
	 *            the videoStartTime to set
	 */
	public void setVideoStartTime(long videoStartTime) {
		this.videoStartTime = videoStartTime;
	}

	/**
	 * @return the videoEndTime
	 */
	public long getVideoEndTime() {
		return videoEndTime;
	}

	/**
	 * @param videoEndTime
	 *            the videoEndTime to set
	 */
	public void setVideoEndTime(long videoEndTime) {
		this.videoEndTime = videoEndTime;
	}

	/**
	 * @return the alarmType
	 */
	public EnumAlarmingEventType getAlarmType() {
		// Indexes values() by the stored int, so 2 gives the third constant; a stored value
		// outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
		return EnumAlarmingEventType.values()[alarmType];
	}

	/**
	 * @param alarmType
	 *            the alarmType to set
	 */
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public static final Creator<MessagePeepHoleDoorBell> CREATOR = new Creator<MessagePeepHoleDoorBell>() {

		@Override
		public MessagePeepHoleDoorBell createFromParcel(Parcel source) {
			return new MessagePeepHoleDoorBell(source);
		}

		@Override
		public MessagePeepHoleDoorBell[] newArray(int size) {
			return new MessagePeepHoleDoorBell[size];
		}
	};

	public MessagePeepHoleDoorBell(MessageAbstract messageAbstract,
			String picturePath, EnumAlarmingEventType alarmType) {
		super();
		this.messageAbstract = messageAbstract;
		this.picturePath = picturePath;
		// A null type is stored as 0, so getAlarmType later reports the first enum constant.
		if (alarmType == null) {
			this.alarmType = 0;
		} else {
			this.alarmType = alarmType.ordinal();
		}
	}

	public MessagePeepHoleDoorBell(MessageAbstract messageAbstract,
			String picturePath, String videoPath, long videoStartTime,
			long videoEndTime, EnumAlarmingEventType alarmType) {
		// Reuses the three-argument constructor for the header, picture and alarm type, then sets
		// the video fields that constructor leaves at null and 0.
		this(messageAbstract, picturePath, alarmType);
		this.videoPath = videoPath;
		this.videoStartTime = videoStartTime;
		this.videoEndTime = videoEndTime;
	}

	/**
	 * Mirrors writeToParcel field for field; the reads must stay in the same order as the writes.
	 */
	public MessagePeepHoleDoorBell(Parcel source) {
		id = source.readInt();
		picturePath = source.readString();
		videoPath = source.readString();
		videoStartTime = source.readLong();
		videoEndTime = source.readLong();
		alarmType = source.readInt();
		messageAbstract = source.readParcelable(MessageAbstract.class
				.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(picturePath);
		dest.writeString(videoPath);
		dest.writeLong(videoStartTime);
		dest.writeLong(videoEndTime);
		dest.writeInt(alarmType);
		// Writing the header nests its id, topic, time, read flag and device, but not its detail
		// collection, so parceling does not loop back to this object.
		dest.writeParcelable(messageAbstract, flags);
	}
}
