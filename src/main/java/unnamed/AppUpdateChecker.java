/*
 * Runs an app update check on its own thread while holding a lock shared with its creator. It
 * fetches a key from the API, then asks the management server whether a build newer than
 * api.versionCode exists. The JSON reply is stored in api.jsonCheckAPPUpdate and set back to null
 * when the server reports an error or the installed version is not older. Any failure just ends
 * the thread.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class AppUpdateChecker extends Thread {
    public final AccessAPI api;
    public final Object lock;


    public AppUpdateChecker(AccessAPI api, Object lock) {
        this.api = api;
        this.lock = lock;
    }

    @Override
    public void run() {
        // No Runnable target was passed, so Thread.run does nothing here.
        super.run();
        synchronized (this.lock) {
            String serverKey;
            //获取当前服务器版本、升级地址
            try {
                // If the key can't be fetched, the thread ends and jsonCheckAPPUpdate is left
                // untouched.
                serverKey = this.api.getKey();
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException e3) {
                return;
            }
            // For example, versionCode 12 and key k give
            // "api/app/check_app_update?appType=Android&versionCode=12&key=k".
            String apiURI = "api/app/check_app_update?appType=Android&versionCode=" + String.valueOf(this.api.versionCode) + "&key=" + serverKey;
            String url = "https://" + AppConfig.config_defaultManageServerURI + "/telraria-server-rest/" + apiURI;
            try {
                this.api.jsonCheckAPPUpdate = this.api.getResultFromRestAPI(url);
                Log.d("AccessAPI", "[AppUpdate]check APP update, json returned:" + api.jsonCheckAPPUpdate.toString());
                if (this.api.jsonCheckAPPUpdate.getInt("error_code") != 0) {
                    String errStr = null;
                    Object errMsg = this.api.jsonCheckAPPUpdate.get("error_message");
                    if (errMsg != null) {
                        errStr = errMsg.toString();
                    } else {
                        errStr = "unknow error";
                    }
                    this.api.jsonCheckAPPUpdate = null;
                    // This exception is caught just below, so in effect it only ends the thread
                    // after the field has been cleared.
                    throw new GetResultFromAPIErrorException(errStr);
                }
                int serverVersionCode = Integer.parseInt(this.api.jsonCheckAPPUpdate.getValue("version_code").toString());
                // Installed 12 with server 13 keeps the reply; server 12 or lower clears it.
                if (this.api.versionCode >= serverVersionCode) {
                    Log.d("AccessAPI", "[AppUpdate]app version is equal or higher than the version returned from server");
                    this.api.jsonCheckAPPUpdate = null;
                }
                return;
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException | JsonException ignored) {
                return;
            }

        }
    }
}
