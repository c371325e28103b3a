package com.telraria.smarthome.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telraria.smarthome.constant.EnumDeviceType;

/**
 * One added device (doorbell, peephole, ...), stored in tb_deviceinfo. The serial number is the
 * "feed" column. Since schema 12 the "m_Icon" column holds the device type value, and the icon
 * and product name resources are looked up from the type. Two objects are equal when they name
 * the same device (same feed id, or the same row id when no feed id is set).
 */
@DatabaseTable(tableName = "tb_deviceinfo")
public class Deviceinfo implements Parcelable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(columnName = "feed")
	public String feedId;
	@DatabaseField
	public String deviceName;
	@DatabaseField(columnName = "m_Type")
	public int type;
	@DatabaseField(columnName = "m_Icon")
	public int icon;
	@DatabaseField(columnName = "m_pProductNameResId")
	public int productNameResId;
	@DatabaseField(columnName = "workServer")
	public String workServer;
	/** -10 means unknown */
	@DatabaseField
	public int battery = -10;
	/** RSSI, 0 means unknown */
	@DatabaseField
	public int wifiSignal;
	@DatabaseField
	public String firmwareVersion;
	/** time the device was added, in ms */
	@DatabaseField
	public long addTime;
	@DatabaseField
	public boolean addByConfig;
	/** legacy flag: rows marked 1 are dropped by the schema 13 upgrade */
	@DatabaseField(columnName = "clean")
	public boolean clean;

	/**
	 * ormlite must have an empty constructor
	 */
	public Deviceinfo() {
		super();
	}

	/**
	 * A device just configured by this phone.
	 */
	public Deviceinfo(String name, String feedId, EnumDeviceType deviceType, String workServer,
			int battery, long addTime, String firmwareVersion, int wifiSignal) {
		super();
		this.deviceName = name;
		this.feedId = feedId;
		this.type = deviceType.getValue();
		this.icon = deviceType.getValue();
		this.productNameResId = deviceType.getNameResId();
		this.workServer = workServer;
		this.battery = battery;
		this.addTime = addTime;
		this.firmwareVersion = firmwareVersion;
		this.wifiSignal = wifiSignal;
		this.addByConfig = true;
	}

	public Deviceinfo(Deviceinfo d) {
		super();
		id = d.id;
		feedId = d.feedId;
		deviceName = d.deviceName;
		type = d.type;
		icon = d.icon;
		productNameResId = d.productNameResId;
		workServer = d.workServer;
		battery = d.battery;
		wifiSignal = d.wifiSignal;
		firmwareVersion = d.firmwareVersion;
		addTime = d.addTime;
		addByConfig = d.addByConfig;
		clean = d.clean;
	}

	public Deviceinfo(Parcel source) {
		id = source.readInt();
		feedId = source.readString();
		deviceName = source.readString();
		type = source.readInt();
		icon = source.readInt();
		productNameResId = source.readInt();
		workServer = source.readString();
		battery = source.readInt();
		wifiSignal = source.readInt();
		firmwareVersion = source.readString();
		addTime = source.readLong();
		addByConfig = source.readInt() == 1;
		clean = source.readInt() == 1;
	}

	public static final Creator<Deviceinfo> CREATOR = new Creator<Deviceinfo>() {
		@Override
		public Deviceinfo createFromParcel(Parcel source) {
			return new Deviceinfo(source);
		}

		@Override
		public Deviceinfo[] newArray(int size) {
			return new Deviceinfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeInt(id);
		dest.writeString(feedId);
		dest.writeString(deviceName);
		dest.writeInt(type);
		dest.writeInt(icon);
		dest.writeInt(productNameResId);
		dest.writeString(workServer);
		dest.writeInt(battery);
		dest.writeInt(wifiSignal);
		dest.writeString(firmwareVersion);
		dest.writeLong(addTime);
		dest.writeInt(addByConfig ? 1 : 0);
		dest.writeInt(clean ? 1 : 0);
	}

	public int getId() {
		return id;
	}

	public String getFeedId() {
		return feedId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * null for a type value EnumDeviceType does not list
	 */
	public EnumDeviceType getDeviceType() {
		return EnumDeviceType.getTypeByValue(type);
	}

	public int getDeviceTypeValue() {
		return type;
	}

	/**
	 * @return the drawable id of the device's icon (0 when unknown)
	 */
	public int getDeviceIcon() {
		return EnumDeviceType.getIconResIdByValue(icon);
	}

	/**
	 * @return the string id of the product name (0 when unknown)
	 */
	public int getProductNameResId() {
		return EnumDeviceType.getProductNameResIdByValue(type);
	}

	public String getWorkServer() {
		return workServer;
	}

	public void setWorkServer(String workServer) {
		this.workServer = workServer;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getWifiSignal() {
		return wifiSignal;
	}

	public void setWifiSignal(int wifiSignal) {
		this.wifiSignal = wifiSignal;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public boolean isAddByConfig() {
		return addByConfig;
	}

	public void setAddByConfig(boolean addByConfig) {
		this.addByConfig = addByConfig;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Deviceinfo)) {
			return false;
		}
		Deviceinfo other = (Deviceinfo) o;
		if (feedId == null || other.feedId == null) {
			return feedId == other.feedId && id == other.id;
		}
		return feedId.equals(other.feedId);
	}

	@Override
	public int hashCode() {
		return feedId == null ? id : feedId.hashCode();
	}

	@Override
	public String toString() {
		return "Deviceinfo[" + id + ", " + feedId + ", " + deviceName + "]";
	}
}
