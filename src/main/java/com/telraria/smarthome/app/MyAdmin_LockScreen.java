package com.telraria.smarthome.app;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator with the force-lock policy (res/xml/lock_screen_policy.xml); enabled from
 * SettingsFragment and used by DoorViewActivity to lock the screen.
 */
public class MyAdmin_LockScreen extends DeviceAdminReceiver {
}
