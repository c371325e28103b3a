/*
 * Persists one received message header in an ORMLite table and passes it between Android
 * components as a Parcelable. Each row points to its Deviceinfo through a required foreign key.
 * When a header is queried, its doorbell detail rows are loaded eagerly through a foreign
 * collection. getDetailMessages chooses whether to expose that collection by device type, while
 * getMessagePeepHoleDoorBell hands back its first entry or a blank one.
 */
package com.telraria.smarthome.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

@DatabaseTable(tableName = MessageAbstract.TABLE_NAME)
public class MessageAbstract implements Parcelable {
	public final static String TABLE_NAME = "tb_message_abstract";

	public final static String COLUMN_NAME_id = "id";
	public final static String COLUMN_NAME_topic = "topic";
	public final static String COLUMN_NAME_device = "device_id";
	public final static String COLUMN_NAME_read = "is_read";
	public final static String COLUMN_NAME_time = "arrived_time";

	@DatabaseField(columnName = COLUMN_NAME_id, generatedId = true)
	public int id;
	@DatabaseField(columnName = COLUMN_NAME_topic)
	public String topic;
	/**
	 * Stored as epoch milliseconds in a numeric column rather than as a date string.
	 */
	@DatabaseField(columnName = COLUMN_NAME_time, dataType = DataType.DATE_LONG)
	public Date time;
	@DatabaseField(columnName = COLUMN_NAME_read)
	public boolean read;
	/**
	 * Must be set before the row is created; with auto refresh, querying a message also loads the
	 * device's own fields.
	 */
	@DatabaseField(foreignAutoRefresh=true, foreign = true,columnName = COLUMN_NAME_device,canBeNull=false)
	public Deviceinfo device;

	/**
	 * Returns the same eager collection for the listed types and null for every other type, so
	 * callers must handle null; device must be non-null or the switch throws.
	 */
	public Collection<? extends IDetailMessage> getDetailMessages() {
		// only these device types carry peephole doorbell detail messages
		switch (device.getDeviceType().ordinal()) {
		case 0:
		case 4:
		case 7:
		case 8:
			return messagePeepHoleDoorBell;
			 
		default:
			return null;
		}
	}

	/**
	 * ormlite must have an empty constructor
	 */
	public MessageAbstract() {
		super();
	}

	public static final Creator<MessageAbstract> CREATOR = new Creator<MessageAbstract>() {

		@Override
		public MessageAbstract createFromParcel(Parcel source) {
			return new MessageAbstract(source);
		}

		@Override
		public MessageAbstract[] newArray(int size) {
			return new MessageAbstract[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(topic);
		dest.writeSerializable(time);
		dest.writeInt(read ? 1 : 0);
		dest.writeParcelable(device, flags);
	}

	public MessageAbstract(String topic, Date time, boolean read,
			Deviceinfo device) {
		super();
		this.topic = topic;
		this.time = time;
		this.read = read;
		this.device = device;
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; changing one side alone shifts
	 * every later value.
	 */
	public MessageAbstract(Parcel source) {
		id = source.readInt();
		topic = source.readString();
		time = (Date) source.readSerializable();
		read = source.readInt() == 1;
		device = source.readParcelable(Deviceinfo.class.getClassLoader());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Deviceinfo getDevice() {
		return device;
	}

	public void setDevice(Deviceinfo device) {
		this.device = device;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * ORMLite fills this on query from detail rows whose foreign key names this header; it stays
	 * null on instances built by hand or from a Parcel, since neither path sets it.
	 */
	@ForeignCollectionField(eager = true, columnName = "peephole_doorbell_message_id")
	public Collection<MessagePeepHoleDoorBell> messagePeepHoleDoorBell;

	/**
	 * Never returns null: a null or empty collection yields a new, unsaved detail object with
	 * default fields; otherwise it returns the first element in iteration order.
	 */
	public MessagePeepHoleDoorBell getMessagePeepHoleDoorBell() {
		if (messagePeepHoleDoorBell == null) {
			return new MessagePeepHoleDoorBell();
		}
		Iterator<MessagePeepHoleDoorBell> iterator = messagePeepHoleDoorBell
				.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		} else {
			return new MessagePeepHoleDoorBell();
		}

	}
}
