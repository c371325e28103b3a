package com.telraria.smarthome.ui;

/**
 * Progress callback for start-up work. DeviceListManager sends state 2 once the device list is
 * loaded; SplashUpdateListener reads states 0 to 4.
 */
public interface IUpdateListener {
	void update(int state, String msg);
}
