/*
 * Runs on its own thread to fetch an OOS STS token from a REST endpoint and reports the outcome to
 * the listener on that same thread. An errcode of 0 goes to onResultOk with the whole response,
 * and any other errcode goes to onResultError with the server's errmsg. A transport failure goes
 * to onAccessFailed, and an API error or JSON error goes to onResultError with code -1.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

public final class GetOosStsTokenTask extends Thread {

    public final String requestParam;
    public final AccessResultListener resultListener;

    public GetOosStsTokenTask(String param, AccessResultListener l) {
        this.requestParam = param;
        this.resultListener = l;
    }

    @Override
    public void run() {
        super.run();
        JsonObject resObj = null;
        try {
            String key = AccessBase.getKey();
            // The first format placeholder takes requestParam and the second the access key, so
            // their order must match the path template.
            String url = String.format(APICloudStorage.GET_OOS_STS_TOKEN_PATH, requestParam, key);
            resObj = AccessBase.getResultFromRestAPI(url, 5000, 5000);
            int errCode = resObj.getInt("errcode");
            if(errCode == 0) {
                resultListener.onResultOk(resObj);
            } else {
                // opt yields null when errmsg is absent, which selects the fallback text.
                Object tmpMsg = resObj.opt("errmsg");

                resultListener.onResultError(errCode, tmpMsg != null ? tmpMsg.toString() : "unknow reason");
            }
        } catch(GetResultFromAPIFailedException e) {
            e.printStackTrace();
            resultListener.onAccessFailed("getOosStsToken, access failed");
        } catch(GetResultFromAPIErrorException e) {
            e.printStackTrace();
            resultListener.onResultError(-1, "getOosStsToken, access error");
        } catch(JsonException e) {
            e.printStackTrace();
            Object tmpMsg = resObj.opt("errmsg");
            // The prefix is joined with no separator, so a missing errmsg gives
            // "getOosStsTokenunknow reason".
            resultListener.onResultError(-1, StringHelper.newBuilder("getOosStsToken").append(tmpMsg != null ? tmpMsg.toString() : "unknow reason").toString());
        }

    }

}
