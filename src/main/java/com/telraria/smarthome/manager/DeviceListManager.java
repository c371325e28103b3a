/*
 * Keeps an in-memory list of Deviceinfo records in step with DeviceinfoDao and reports each change
 * through DataBaseChangedSubject. One eager instance is built from AppContext.mAppContext.
 * updateDeviceList loads the list, releases handlerInitLatch and calls the registered
 * IUpdateListeners, and getDeviceList blocks until that first load has happened. Add, remove and
 * update edit the list and the database under mListLock, matching entries by feed id. The
 * per-device getters and setters look devices up in the database by serial rather than in the
 * list.
 */
package com.telraria.smarthome.manager;

import android.content.Context;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.DeviceinfoDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.IUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceListManager {

	public static String TAG = "DeviceListManager";
	/**
	 * updateDeviceList replaces this whole list, so a reference obtained earlier from
	 * getDeviceList keeps pointing at the old list.
	 */
	public List<Deviceinfo> deviceList = new ArrayList<Deviceinfo>();
	public static DeviceListManager _instance = new DeviceListManager(
			AppContext.mAppContext);
	public DeviceinfoDao mDeviceinfoDao;

	public static DeviceListManager getInstance() {
		return _instance;
	}

	/**
	 * Has a count of one and is released by the first updateDeviceList. getDeviceList waits on it,
	 * and isUpdated reports whether it has been released. Later loads leave the count at zero.
	 */
	public CountDownLatch handlerInitLatch;

	public boolean isUpdated() {
		return handlerInitLatch.getCount() == 0;
	}

	public ArrayList<IUpdateListener> mListener = new ArrayList<IUpdateListener>();

	public void RegisterUpdateListener(IUpdateListener listener) {
		if (listener != null) {
			mListener.add(listener);
		}
	}

	public void unRegisterUpdateListener(IUpdateListener listener) {
		if (listener != null) {
			mListener.remove(listener);
		}
	}

	public DeviceListManager(Context context) {

		mDeviceinfoDao = new DeviceinfoDao(context);
		handlerInitLatch = new CountDownLatch(1);
	}

	public void addDevice(Deviceinfo deviceinfo) {
		mListLock.lock();
		try {
		// A false result from the DAO leads to replacing the list entry with the same feed id
		// instead of appending. If no entry matches, nothing is added, but observers are still
		// notified below.
		if (!mDeviceinfoDao.addOrUpdateDevice(deviceinfo)) {
			for (Deviceinfo info : deviceList) {
				// 如果数据库里已经存在相同feed id
				if (info.getFeedId().equals(deviceinfo.getFeedId())) {
					// set is not a structural change, so it does not disturb the for-each
					// iterator. The early return stops observers from being notified a second
					// time.
					deviceList.set(deviceList.indexOf(info), deviceinfo);
					DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance
							.notifyObserversDataBaseChanged(
									IDataBaseObserver.DataBaseTable.DEVICE,
									IDataBaseObserver.Action.INSERT);
					return;
				}
			}
		} else {
			deviceList.add(deviceinfo);
		}
		DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance
				.notifyObserversDataBaseChanged(
						IDataBaseObserver.DataBaseTable.DEVICE,
						IDataBaseObserver.Action.INSERT);
		} finally {
			mListLock.unlock();
		}
	}

	public long getAddTimeByDeviceId(String deviceId) {
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		// A device that is not found reads as add time 0, and the string getters below return an
		// empty string.
		if (deviceinfo == null)
			return 0;
		return deviceinfo.getAddTime();
	}

	public Deviceinfo getDeviceBySn(String SN) {
		if (mDeviceinfoDao != null)
			return mDeviceinfoDao.getDeviceBySn(SN);
		return null;
	}

	public int getDeviceCount() {
		return deviceList == null ? 0 : deviceList.size();
	}

	public List<Deviceinfo> getDeviceList() {
		try {
			// Blocks until the first updateDeviceList. An interrupt ends the wait, and the current
			// list, possibly still empty, is returned.
			handlerInitLatch.await();

		} catch (InterruptedException e) {
		}
		return deviceList;
	}

	public List<Deviceinfo> getDevicesByWorkServer(String workServer) {
		return mDeviceinfoDao.getDevicesWithWorkServer(workServer);
	}

	public String getFirmwareVersionByDeviceId(String deviceId) {
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return "";
		return deviceinfo.getFirmwareVersion();
	}

	public String getWorkServerByDeviceId(String deviceId) {
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return "";
		return deviceinfo.getWorkServer();
	}

	public ReentrantLock mListLock = new ReentrantLock();

	public void removeDevice(Deviceinfo deviceinfo) {
		mListLock.lock();
		try {
		Deviceinfo r = deviceinfo;
		// The loop has no break, so the last entry with a matching feed id is chosen. If none
		// matches, the argument itself is removed by equals.
		for (Deviceinfo info : deviceList) {
			if (info.getFeedId().equals(deviceinfo.getFeedId())) {
				r = info;
			}
		}
		deviceList.remove(r);
		if (mDeviceinfoDao != null && deviceinfo != null) {
			Log.i(TAG, "remove device" + deviceinfo.getFeedId());
			mDeviceinfoDao.deleteDevice(deviceinfo);
		}
		DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance
				.notifyObserversDataBaseChanged(
						IDataBaseObserver.DataBaseTable.DEVICE,
						IDataBaseObserver.Action.DELETE);
		} finally {
			mListLock.unlock();
		}
	}

	public void setBatteryAndWifiSignalByDeviceId(String deviceId, int battery,
			int wifiSignal) {
		// The record comes from the database, not the list, so updateDevice then swaps it into the
		// list by feed id and writes it back.
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return;
		deviceinfo.setBattery(battery);
		deviceinfo.setWifiSignal(wifiSignal);
		updateDevice(deviceinfo);
	}

	public void setBatteryByDeviceId(String deviceId, int battery) {
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return;
		deviceinfo.setBattery(battery);
		updateDevice(deviceinfo);
	}

	public void setFirmwareVersionByDevice(String deviceId,
			String firmwareVersion) {
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return;
		deviceinfo.setFirmwareVersion(firmwareVersion);
		updateDevice(deviceinfo);
	}

	public void setWifiSignalByDeviceId(String deviceId, int wifiSignal) {

		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return;
		deviceinfo.setWifiSignal(wifiSignal);
		updateDevice(deviceinfo);

	}

	/**
	 * Unlike the id-based setters, this one changes the caller's object directly, with no lookup.
	 */
	public void setWorkServerByDevice(Deviceinfo deviceinfo, String workServer) {
		deviceinfo.setWorkServer(workServer);
		updateDevice(deviceinfo);
	}

	public void setWorkServerByDeviceId(String deviceId, String workServer) {
		Deviceinfo deviceinfo = getDeviceBySn(deviceId);
		if (deviceinfo == null)
			return;
		deviceinfo.setWorkServer(workServer);
		updateDevice(deviceinfo);
	}

	public void updateDevice(Deviceinfo deviceinfo) {
		mListLock.lock();
		try {
		// Only the first entry with the same feed id is replaced. The database update and the
		// UPDATE notification happen even when nothing in the list matches.
		for (Deviceinfo info : deviceList) {
			if (info.getFeedId().equals(deviceinfo.getFeedId())) {
				deviceList.set(deviceList.indexOf(info), deviceinfo);
				break;
			}
		}
		mDeviceinfoDao.updateDevice(deviceinfo);
		DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance
				.notifyObserversDataBaseChanged(
						IDataBaseObserver.DataBaseTable.DEVICE,
						IDataBaseObserver.Action.UPDATE);
		} finally {
			mListLock.unlock();
		}
	}

	public void updateDeviceList(String feedid) {

		mListLock.lock();
		try {
			// The reference is swapped under the lock so it cannot interleave with the list edits
			// in addDevice, removeDevice and updateDevice.
			deviceList = mDeviceinfoDao.queryForAll();
		} finally {
			mListLock.unlock();
		}
		// The latch is released only once the new list is in place, so waiters in getDeviceList
		// see the loaded list. Each listener then gets update code 2 with null data.
		handlerInitLatch.countDown();
		Log.i(TAG, "finish getDeviceList in background");
		DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance
				.notifyObserversDataBaseChanged(
						IDataBaseObserver.DataBaseTable.DEVICE,
						IDataBaseObserver.Action.UPDATE);
		if (mListener != null) {
			for (IUpdateListener listener : mListener) {
				listener.update(2, null);
			}
		}

	}

}
