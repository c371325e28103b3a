/*
 * Maps message codes from a Handler to callbacks on the settings UI. Most success codes first call
 * endSetting to finish the pending setting. Code 8 and code 16 leave that setting open. Code 11
 * ends it only when the result is 0. Codes not listed here are ignored.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.settings.DeviceSettings;

public class DeviceSettingsHandler implements Handler.Callback {
    public final DeviceSettings settings;


    public DeviceSettingsHandler(DeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data;
        // 1, 3, 7, 9 and 12 are completion codes: each ends the setting, then notifies the
        // matching UI callback.
        switch (message.what) {
            case 1:
                this.settings.endSetting();
                this.settings.deviceSettingsUI.onDoorOpenAlarmingSwitchChanged();
                break;
            case 3:
                this.settings.endSetting();
                this.settings.deviceSettingsUI.onAdvancedSettingChanged();
                break;
            case 7:
                this.settings.endSetting();
                this.settings.deviceSettingsUI.onMonitorModeSetSuccess();
                break;
            case 8:
                this.settings.deviceSettingsUI.onDissmissMonitorCountDown();
                break;
            case 9:
                this.settings.endSetting();
                this.settings.deviceSettingsUI.onMotionDetectSetSuccess();
                break;
            case 11:
                data = message.getData();
                String msg = data.getString("ERR_MSG");
                // A missing RESULT reads as -1, so it counts as not finished, and the setting
                // stays open; ERR_MSG may be null.
                int result = data.getInt("RESULT", -1);
                if (result == 0) {
                    this.settings.endSetting();
                }
                this.settings.deviceSettingsUI.onFirmwareUpdating(result, msg);
                break;
            case 12:
                this.settings.endSetting();
                this.settings.deviceSettingsUI.onRegularMonitorSetSuccess();
                break;
            case 16:
                data = message.getData();
                // A missing key reads as 0 for both the battery and the Wi-Fi signal.
                int battery = data.getInt("battery");
                int wifiSignal = data.getInt("wifiSignal");
                this.settings.deviceSettingsUI.onBatteryAndWifiSignalChanged(battery, wifiSignal);
                break;
        }
        // Returning false lets the Handler go on to run its own handleMessage after this callback.
        return false;
    }
}
