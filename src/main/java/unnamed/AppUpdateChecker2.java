/*
 * Runs an app-update check on its own thread and leaves the result in the static
 * APICheckUpdate.jsonCheckAPPUpdate. When the server reports a newer version, that field holds the
 * server's JSON reply. When the server reports an error, or a version no newer than the app's, the
 * field is set to null. The whole request runs while holding the lock passed in, so other code
 * synchronizing on the same object waits for the check to finish before reading that field. REST
 * failures and JSON errors are caught and discarded.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

public final class AppUpdateChecker2 extends Thread {

    public final Object lock;

    public AppUpdateChecker2(Object lock) {
        this.lock = lock;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.lock) {
            try {
                String cloudKey = AccessBase.getKey();
                // The request names the platform as Android and passes the app's current
                // versionCode and the key from AccessBase as query parameters.
                String url = "https://" + AppConfig.config_defaultManageServerURI + "/home-server-rest/api/app/check_app_update?appType=Android&versionCode=" + APICheckUpdate.versionCode + "&key=" + cloudKey;
                APICheckUpdate.jsonCheckAPPUpdate = AccessBase.getResultFromRestAPI(url);
                Log.d("APICheckUpdate", "[AppUpdate]check APP update, json returned:" + APICheckUpdate.jsonCheckAPPUpdate.toString());
                // A nonzero error_code becomes an exception carrying error_message, or a fallback
                // text when that field is absent, and the catch below discards it.
                if (APICheckUpdate.jsonCheckAPPUpdate.getInt("error_code") != 0) {
                    Object errorMessageObj = APICheckUpdate.jsonCheckAPPUpdate.opt("error_message");
                    String error_message = "unknow error";
                    if (errorMessageObj != null) {
                        error_message = errorMessageObj.toString();
                    }
                    // Cleared before throwing so a stored error reply is never read as an
                    // available update.
                    APICheckUpdate.jsonCheckAPPUpdate = null;
                    throw new GetResultFromAPIErrorException(error_message);
                }

                // version_code is read through toString, so it parses whether the JSON holds it as
                // a number or as a string.
                int version_code_version_returned_from_server = Integer.parseInt(APICheckUpdate.jsonCheckAPPUpdate.get("version_code").toString());
                // Example: with app versionCode 12, a server value of 13 keeps the reply as a
                // pending update, while 12 or 11 clears it to null.
                if (APICheckUpdate.versionCode >= version_code_version_returned_from_server) {
                    // app version is equal or higher than the version returned from server
                    Log.d("APICheckUpdate", "[AppUpdate]app version is equal or higher than the version returned from server");
                    APICheckUpdate.jsonCheckAPPUpdate = null;
                }
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException | JsonException ignored) {
            }
        }
    }
}
