/*
 * Requests a video cloud storage order from the REST API on a background thread and reports the
 * outcome to an AccessResultListener. The five parameters and a key from AccessBase are formatted
 * into the request path in that order. An error_code of 0 goes to onResultOk, and any other code
 * goes to onResultError along with errmsg. A transport failure goes to onAccessFailed, while an
 * API error or an unreadable reply goes to onResultError with -1.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

public final class GenerateVideoCloudStorageOrderThread extends Thread {

    public final String param1;
    public final String param2;
    public final String param3;
    public final String param4;
    public final String param5;
    public final AccessResultListener listener;

    public GenerateVideoCloudStorageOrderThread(String param1, String param2, String param3, String param4, String param5, AccessResultListener listener) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        JsonObject getResult = null;
        String key;
        try {
            // The key is fetched for each request and becomes the sixth format argument, after
            // param5.
            key = AccessBase.getKey();
            getResult = AccessBase.getResultFromRestAPI(String.format(APIPayment.GENERATE_VIDEO_CLOUD_STORAGE_ORDER_PATH, this.param1, this.param2, this.param3, this.param4, this.param5, key));
            int ret = getResult.getInt("error_code");
            if (ret == 0) {
                this.listener.onResultOk(getResult);
            } else {
                this.listener.onResultError(ret, getResult.optString("errmsg"));
            }
        } catch (GetResultFromAPIFailedException exception2) {
            exception2.printStackTrace();
            this.listener.onAccessFailed("generateVideoCloudStorageOrder, access failed");
        } catch (GetResultFromAPIErrorException exception4) {
            exception4.printStackTrace();
            this.listener.onResultError(-1, "generateVideoCloudStorageOrder, access error");
        } catch (JsonException exception) {
            exception.printStackTrace();
            String sb = "generateVideoCloudStorageOrder, " + getResult.optString("errmsg");
            this.listener.onResultError(-1, sb);
        }
    }
}
