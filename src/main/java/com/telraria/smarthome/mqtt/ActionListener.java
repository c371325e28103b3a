/*
 * Receives the outcome of an asynchronous Paho MQTT action and routes it to a private handler
 * picked by the Action given at construction. Success and failure each have one overload per
 * action. Connect and disconnect outcomes push a numeric status for the client handle into the
 * ConnectionManager singleton. A successful subscribe or unsubscribe records the first extra
 * argument as a subscription flag. Each instance serves one action for one client handle.
 */
package com.telraria.smarthome.mqtt;

import android.content.Context;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import unnamed.ConnectionManager;

public class ActionListener implements IMqttActionListener {
	
	public String TAG="ActionListener";
	public enum Action {CONNECT, DISCONNECT, SUBSCRIBE, UNSUBSCRIBE, PUBLISH }
	 
	public Action action;
	public String clientHandle;
	public String[] additionalArgs;
	public Context context;
	
	/**
	 * additionalArgs is varargs. For SUBSCRIBE and UNSUBSCRIBE its first element is passed to
	 * updateSubscription on success, so those actions must be given at least one extra argument.
	 */
	public ActionListener(Context context, Action action, String clientHandle, String... additionalArgs) {
		this.context = context;
		this.action = action;
		this.clientHandle = clientHandle;
		this.additionalArgs = additionalArgs;
	}
	

	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		// Every Action constant has a case here and in onFailure, so each completed action reaches
		// exactly one handler. A null action would throw a NullPointerException when the switch
		// runs.
		switch (action) {
			case CONNECT : 
				connect();
				break;
			case DISCONNECT : 
				disconnect();
				break;
			case SUBSCRIBE : 
				subscribe();
				break;
			case UNSUBSCRIBE : 
				unsubscribe();
				break;
			case PUBLISH : 
				publish();
				break;
		}
		
	}

	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
		switch (action) {
			case CONNECT : 
				connect(exception);
				break;
			case DISCONNECT : 
				disconnect(exception);
				break;
			case SUBSCRIBE : 
				subscribe(exception);
				break;
			case UNSUBSCRIBE : 
				unsubscribe(exception);
				break;
			case PUBLISH : 
				publish(exception);
				break;
		}
	}

	private void connect() {
		// A successful connect reports status code 1 for this handle, and a failed one reports 4.
		ConnectionManager.getInstance(context).updateStatus(clientHandle, 1);
		Log.i(TAG, "[MQTT]connect action success");
	}
	
	private void connect(Throwable exception) {
		ConnectionManager.getInstance(context).updateStatus(clientHandle, 4);
	}

	private void disconnect() {
		ConnectionManager.getInstance(context).updateStatus(clientHandle, 3);
		Log.i(TAG, "[MQTT]disconnect action success");
	}
	
	private void disconnect(Throwable exception) {
		// A failed disconnect reports the same status code 3 as a successful one, so the stored
		// status is the same either way.
		ConnectionManager.getInstance(context).updateStatus(clientHandle, 3);
		Log.i(TAG, "[MQTT]disconnect action exception");
	}
	
	private void subscribe() {
		context.getString(R.string.toast_sub_success, (Object[]) additionalArgs);
		// The first extra argument is marked true here, and unsubscribe marks it false.
		ConnectionManager.getInstance(context).updateSubscription(clientHandle, additionalArgs[0], true);
	}
	
	private void subscribe(Throwable exception) {
		context.getString(R.string.toast_sub_failed, (Object[]) additionalArgs);
	}
	
	private void unsubscribe() {
		context.getString(R.string.toast_unsub_success, (Object[]) additionalArgs);
		ConnectionManager.getInstance(context).updateSubscription(clientHandle, additionalArgs[0], false);
	}
	
	private void unsubscribe(Throwable exception) {
		context.getString(R.string.toast_unsub_failed, (Object[]) additionalArgs);
	}
	
	private void publish() {
		context.getString(R.string.toast_pub_success);
	}
	
	private void publish(Throwable exception) {
		context.getString(R.string.toast_pub_failed);
		Log.i(TAG, "mqtt msg publish failed");	
	}
	
}
