/*
 * A background thread that asks the management server whether a firmware update exists for devId.
 * It first fetches an access key, then calls the REST endpoint with the device id and key. It
 * stores the returned JSON in the shared static APICheckUpdate.jsonCheckDeviceUpdate. It then
 * clears that field when the server reports an error, when the local firmware version is at least
 * the server's, or when either version is not numeric. Failures on the way return quietly.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.DeviceListManager;

public final class DeviceUpdateChecker extends Thread {
	public final String devId; 
	public DeviceUpdateChecker(String id){
		devId = id;
	}

	@Override
	public void run()
	{
		super.run();
		// Locks on the devId String object, so only threads holding the same instance wait for
		// each other.
		synchronized(devId) {

			String key;

			try {
				// The key has to be fetched before the URL can be built; any failure here ends the
				// check with no output.
				key = AccessBase.getKey();
			} catch (GetResultFromAPIFailedException e) {
				return;	//DON'T SHOW ANYTHING
			} catch (GetResultFromAPIErrorException e) {
				return;
			}

			String url, errorMessage;
			String CurrentVersionCode, VersionCode;
			
			url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/check_device_update?" +
					"devId=" + devId +
					"&key=" + key;
			
			try {	
				APICheckUpdate.jsonCheckDeviceUpdate = AccessBase.getResultFromRestAPI(url);
				
				Log.d("APICheckUpdate", 
					"[DeviceUpdate]check device update, json returned:"+APICheckUpdate.jsonCheckDeviceUpdate.toString());

				// A nonzero error_code clears the shared JSON and throws; the matching catch below
				// just returns.
				if (APICheckUpdate.jsonCheckDeviceUpdate.getInt("error_code") != 0) {
					errorMessage = APICheckUpdate.jsonCheckDeviceUpdate.getString("error_message").toString();
					APICheckUpdate.jsonCheckDeviceUpdate = null;
					throw new GetResultFromAPIErrorException(errorMessage);
				}
				// WE GOT VERSIONCODE FROM SERVER
				VersionCode = APICheckUpdate.jsonCheckDeviceUpdate.getString("version_code").toString();
				// WE GOT CURRENT VERSIONCODE FROM LOCAL
				CurrentVersionCode = DeviceListManager._instance.getFirmwareVersionByDeviceId(devId);
				// IF CURRENT VERSION IS UNKNOWN
				if (null == CurrentVersionCode || CurrentVersionCode.equals("")) {
					// With no known local version the server JSON is kept, so the update is still
					// reported.
					Log.d("APICheckUpdate", "[DeviceUpdate]current version is unknow");
				} else {
					// IF CURRENT VERSION HIGHER WHIT LAST UPDATE VERSION
					if (Integer.parseInt(CurrentVersionCode) >= Integer.parseInt(VersionCode)) {
						// Example: local "12" against server "12" clears the JSON and reports no
						// update; local "11" against "12" keeps it.
						Log.d("APICheckUpdate", "[DeviceUpdate]device firmware version is higher than the version returned from server");
						APICheckUpdate.jsonCheckDeviceUpdate = null;
					}
				}
		
				return;
			}
			catch (GetResultFromAPIFailedException e) {
				return;	//DON'T SHOW ANYTHING
			}
			catch (GetResultFromAPIErrorException e) {
				return;
			}
			catch (JsonException e) {
				return;
			}
			catch (NumberFormatException e) {
				// Example: a version such as "v1.2" makes parseInt throw, and the JSON is cleared.
				Log.d("APICheckUpdate", "[DeviceUpdate]firmware version is not numeric");
				APICheckUpdate.jsonCheckDeviceUpdate = null;
				return;
			}
			
		}
	}
}
