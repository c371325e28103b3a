/*
 * A one-shot thread that asks the manage server's check_neutral_version endpoint about this client
 * id, with AccessBase's key, and stores the answer in the static APIMasterClient.isNeutralVersion.
 * A failed request, a non-zero error_code or JSON that can't be read is caught and leaves the flag
 * as it was.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * Asks the manage server whether this client runs the neutral (unbranded) version and leaves the
 * answer's neutral_version in APIMasterClient.isNeutralVersion (false when not reached).
 */
public final class CheckAppNeutralVersionTask extends Thread {
    public final String clientId;

    public CheckAppNeutralVersionTask(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void run() {
        super.run();
        // Locks on the String instance itself, so tasks holding the same instance run their
        // requests one at a time; equal text in separate instances takes separate locks.
        synchronized (this.clientId) {
            try {
                String key = AccessBase.getKey();
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/check_neutral_version?clientId="
                        + this.clientId + "&key=" + key;
                JsonObject result = AccessBase.getResultFromRestAPI(url);
                Log.d("MasterClientAPI", "check app neutral version, json returned:" + result.toString());
                // A non-zero error_code becomes an exception carrying the server's message, or
                // "unknow error" when there is none; the catch below then skips the write.
                if (result.getInt("error_code") != 0) {
                    Object error_message = result.opt("error_message");
                    throw new GetResultFromAPIErrorException(error_message != null ? error_message.toString() : "unknow error");
                }
                // An answer without the field counts as not neutral.
                APIMasterClient.isNeutralVersion = result.optBoolean("neutral_version", false);
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
