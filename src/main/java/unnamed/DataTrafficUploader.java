/*
 * Background thread that reports a device's P2P and MQTT traffic sizes to the management server's
 * REST endpoint. It first fetches an API key, then builds a query URL from the device, client,
 * sizes and key, and reads error_code from the JSON reply. The outcome is recorded on the shared
 * AccessAPI as uploadDeviceDataTraffic: 0 for accepted, 1 for a server error. Every failure,
 * including a failed key fetch, ends the thread quietly without retrying.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class DataTrafficUploader extends Thread {
	
	public final AccessAPI api;
	public final String deviceId;
	public final int p2pDataSize;
	public final int mqttDataSize;
	public final String clientId;
	
	public DataTrafficUploader(AccessAPI api, String deviceId, String clientId, int p2pDataSize, int mqttDataSize){
		this.api = api;
		this.deviceId = deviceId;
		this.clientId = clientId;
		this.p2pDataSize = p2pDataSize;
		this.mqttDataSize = mqttDataSize;
	}
	
	@Override
	public void run(){
		super.run();
		// Locking on the deviceId object serialises uploads only for threads that hold this exact
		// string instance.
		synchronized(deviceId){
			String key;
			String url;
			JsonObject json;
			
			try {
				key = api.getKey();
			} catch (GetResultFromAPIFailedException e) {
				return;
			} catch (GetResultFromAPIErrorException e) {
				return;
			}
		
			// For example, device d1, client c1 and sizes 10 and 20 give
			// ...report?devId=d1&clientId=c1&p2pDataSize=10&mqttDataSize=20&key=<key>.
			url = "http://" + AppConfig.config_defaultManageServerURI + "/telraria-server-rest/api/devicedatatraffic/report?" + "devId=" + deviceId +  "&clientId=" + clientId + "&p2pDataSize=" + p2pDataSize + "&mqttDataSize=" + mqttDataSize + "&key=" + key;
			try {
				json = api.getResultFromRestAPI(url);
				Log.d("AccessAPI", "upload device data traffic, json returned:" + json.toString());
				int errorCode = json.getInt("error_code");
				
				if(errorCode != 0){
					Object msg = json.opt("error_message");
					String message;
					if(msg != null){
						message = msg.toString();
					}else{
						message = "unknow error";
					}
					
					// Flag 1 marks the report as rejected. The exception thrown next is caught
					// just below and simply ends the thread.
					api.uploadDeviceDataTraffic = 1;
					throw new GetResultFromAPIErrorException(message);
				}else{
					api.uploadDeviceDataTraffic = 0;
				}
			} catch (GetResultFromAPIFailedException e) {
				return;
			} catch (GetResultFromAPIErrorException e) {
				return;
			} catch (JsonException e){
				return;
			}
		}
	}
}
