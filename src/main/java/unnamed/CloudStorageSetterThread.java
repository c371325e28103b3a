/*
 * Posts a cloud storage flag for one device to the REST API on a background thread and reports the
 * outcome to the listener. The body is "flag=<n>", form-encoded, with a 3000 timeout, sent to the
 * path built from the device ID and the access key. An errcode of 0 reports success, and any other
 * errcode is passed on with the server's errmsg.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

public final class CloudStorageSetterThread extends Thread
{
	public final String deviceId;
	public final int flag;
	public final AccessResultListener listener;
	
	public CloudStorageSetterThread(final String deviceId, final int flag, final AccessResultListener listener) {
      this.deviceId = deviceId;
      this.flag = flag;
      this.listener = listener;
	}
	
	@Override
	public void run() {
		super.run();
      // Declared outside the try so the JSON error handler can still read errmsg from a response
      // that parsed but had no usable errcode.
      JsonObject jsonObject = null;
			try {
				final String key = AccessBase.getKey();
				jsonObject = AccessBase.postResultFromRestAPI(
               String.format(APICloudStorage.SET_CLOUD_STORAGE_STATE_PATH, this.deviceId, key), 
               3000, ("flag=" + this.flag).getBytes(), "application/x-www-form-urlencoded", "UTF-8");
                  int errcode = jsonObject.getInt("errcode");
                  if(errcode == 0) {
                     this.listener.onResultOk(null);
                  } else {
                     this.listener.onResultError(errcode, jsonObject.optString("errmsg"));
                  }
			} catch (GetResultFromAPIFailedException ex) {
                     ex.printStackTrace();
                     this.listener.onAccessFailed("cloudStorageSetting, access failed");
            } catch (GetResultFromAPIErrorException e) {
						e.printStackTrace();
						this.listener.onResultError(-1, "cloudStorageSetting, access error");
			} catch (JsonException e) {
						e.printStackTrace();
						this.listener.onResultError(-1, "cloudStorageSetting, " + (jsonObject != null ? jsonObject.optString("errmsg") : ""));
			}
	}
}
