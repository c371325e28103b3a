/*
 * Declares the callbacks a device settings screen implements: wait-dialog control, confirmations
 * that settings took effect, a monitor countdown, firmware update progress with a message, and
 * updated wifi and battery readings.
 */
package com.telraria.smarthome.settings;

/****
 * 
 * @ClassName: IDeviceSettingsUI
 * 
 * @Description: 设备设置界面接口
 * 
 */
public interface IDeviceSettingsUI {
	public void showWait4aWhileDialog();

	public void dismissWait4aWhileDialog();

	public void onRegularMonitorSetSuccess();

	public void onMonitorModeSetSuccess();

	public void onMotionDetectSetSuccess();

	public void onShowMonitorCountDown();

	public void onDissmissMonitorCountDown();

	public void onFirmwareUpdating(int progress, String msg);

	public void onBatteryAndWifiSignalChanged(int wifi, int battery);
	
	public void onDoorOpenAlarmingSwitchChanged();
	
	public void onAdvancedSettingChanged();
}
