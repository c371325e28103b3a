/*
 * The caller's lock is held for the whole request, so a thread waiting on the same object resumes
 * only after api.time is written or the fetch has failed. Any failure, including a nonzero
 * error_code, leaves api.time unchanged.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

/**
 * AccessAPI's server-time fetch: stores the server time (Unix seconds) in api.time while holding
 * the lock AccessAPI.getTime waits on; readTimeout is the read timeout in ms.
 */
public class ServerTimeFetcher extends Thread {
    public final AccessAPI api;
    public final Object lock;
    public final String url;
    public final int readTimeout;

    public ServerTimeFetcher(AccessAPI api, Object lock, String url, int readTimeout) {
        this.api = api;
        this.lock = lock;
        this.url = url;
        this.readTimeout = readTimeout;
    }

    @Override
    public void run() {
        // The thread was created without a Runnable target, so Thread.run does nothing here.
        super.run();
        synchronized (lock) {
            try {
                JsonObject json = api.getResultFromRestAPI(url, readTimeout);
                Log.d("AccessAPI", "get server time, json returned:" + json.toString());
                // A nonzero error_code is turned into an exception so that the shared catch ends
                // the method before api.time is written.
                if (json.getInt("error_code") != 0) {
                    throw new GetResultFromAPIErrorException(json.optString("error_message"));
                }
                api.time = json.getLong("time");
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException | JsonException ignored) {
            }
        }
    }
}
