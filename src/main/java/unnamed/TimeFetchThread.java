/*
 * Runs on its own thread and asks the REST endpoint at url for the server time, copying the JSON
 * field time into AccessBase.time only when error_code is 0. The whole request runs inside
 * synchronized(lock), so any code that synchronizes on the same object waits until this fetch has
 * finished or failed.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.common.Log;

/**
 * Fetches the server time (Unix seconds) into AccessBase.time while holding the lock that
 * AccessBase.getTime waits on; AccessBase.time stays 0 when the server is not reached.
 */
public final class TimeFetchThread extends Thread {
    public final Object lock;
    public final String url;

    public TimeFetchThread(Object lock, String url) {
        this.lock = lock;
        this.url = url;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.lock) {
            try {
                JsonObject json = AccessBase.getResultFromRestAPI(this.url);
                Log.d("AccessBase", "get server time, json returned:" + json.toString());
                // A nonzero error_code goes through the exception path, which the empty catch
                // blocks swallow, so AccessBase.time keeps whatever value it had.
                if (json.getInt("error_code") != 0) {
                    throw new GetResultFromAPIErrorException(json.optString("error_message"));
                }
                AccessBase.time = json.getLong("time");
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
