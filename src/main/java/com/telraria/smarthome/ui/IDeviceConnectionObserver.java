package com.telraria.smarthome.ui;

/**
 * Told when the app's connection to the devices' broker comes up or goes down.
 */
public interface IDeviceConnectionObserver {
    void onDeviceConnected();

    void onDeviceDisconnected();
}
