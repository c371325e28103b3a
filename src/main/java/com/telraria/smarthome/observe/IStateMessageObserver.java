/*
 * Receives a state message's id, its source id and its Bundle payload.
 */
package com.telraria.smarthome.observe;

import android.os.Bundle;

public interface IStateMessageObserver {
    void onStateMessageReceived(int id, String sourceId, Bundle bundle);
}
