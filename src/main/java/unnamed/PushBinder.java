/*
 * Binder that exposes the PushService it was created with through its public service field.
 */
package unnamed;

import android.os.Binder;

import com.telraria.iot.android.mqttservice.PushService;

public class PushBinder extends Binder {
	public PushService service;

	public PushBinder(PushService service) {
		this.service = service;
	}

	public void onPushMessage(String msg) {
		return;
	}
}
