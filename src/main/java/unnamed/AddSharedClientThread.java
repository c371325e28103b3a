/*
 * Registers this app's client as a shared client of a device on the manage server, on a background
 * thread. run first gets a key from AccessBase. It then builds the add_shared_client URL with the
 * device id, client id and key URL-encoded as query parameters, sends it and reads the JSON reply.
 * The outcome is recorded in the static APIMasterClient.addSharedClient flag: 0 when error_code is
 * 0, and 1 otherwise. Exceptions while getting the key or making the request leave the flag as it
 * was and are swallowed.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class AddSharedClientThread extends Thread {
    public final String devId;

    public AddSharedClientThread(String in) {
        this.devId = in;
    }

    @Override
    public void run() {
        super.run();
        // Locks on the devId String object itself, so only threads given the very same String
        // instance run one at a time; equal but distinct strings do not block each other.
        synchronized (this.devId) {
            String clientId = AppConfig.getClientId();
            String key;
            try {
                // When no key can be obtained, run returns without sending the request or changing
                // the flag.
                key = AccessBase.getKey();
            } catch (GetResultFromAPIFailedException e2) {
                return;
            } catch (GetResultFromAPIErrorException e3) {
                return;
            }
            String reqUrl = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/add_shared_client?devId=" + encodeParam(this.devId) + "&clientId=" + encodeParam(clientId) + "&key=" + encodeParam(key);
            try {
                JsonObject result = AccessBase.getResultFromRestAPI(reqUrl);
                Log.d("MasterClientAPI", "add shared client, json returned:" + result.toString());
                if (result.getInt("error_code") != 0) {
                    Object error_message_obj = result.get("error_message");
                    String errorMessage = "unknow error";
                    if (error_message_obj != null) {
                        errorMessage = error_message_obj.toString();
                    }
                    // The flag is set before the throw; the exception is caught just below, so it
                    // only ends run.
                    APIMasterClient.addSharedClient = 1;
                    throw new GetResultFromAPIErrorException(errorMessage);
                }
                APIMasterClient.addSharedClient = 0;
            } catch (GetResultFromAPIFailedException e4) {
            } catch (GetResultFromAPIErrorException e5) {
            } catch (JsonException e6) {
            }
        }
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null value into the text "null" before encoding; UTF-8 is a
            // charset every Java platform must support.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
