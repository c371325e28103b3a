/*
 * Fetches one page of a device's cloud-storage message list on its own thread and reports the
 * result to the given AccessResultListener. run formats the request URI from the device id, start
 * index, page size and an access key, then makes the REST call and routes the JSON reply by its
 * errcode. A failed call goes to onAccessFailed, while an API error or a JSON problem goes to
 * onResultError with code -1.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

public final class CloudMessageListFetcher extends Thread{

    public final AccessResultListener listener;
    public final String deviceId;
    public final int startIndex;
    public final int pageSize;

    public CloudMessageListFetcher(String deviceId, int startIndex, int pageSize, AccessResultListener listener){
        super();
        this.deviceId   = deviceId;
        this.startIndex = startIndex;
        this.pageSize   = pageSize;
        this.listener   = listener;
    }

    @Override
    public void run(){
        super.run();
        JsonObject result = null;
        try{
            String key = AccessBase.getKey();
            String uri = String.format(
                    APICloudStorage.GET_CLOUD_STORAGE_MESSAGE_LIST,
                    deviceId, startIndex, pageSize, key
            );
            // Both timeouts are 5000. If the call throws, the errcode check is skipped and the
            // matching catch below reports the outcome.
            result = AccessBase.getResultFromRestAPI(uri, 5000, 5000);
            // An errcode of 0 is passed to onResultOk. Any other value is passed on with the
            // reply's errmsg, and a reply without errcode throws JsonException, which is reported
            // as -1.
            int err_code = result.getInt("errcode");
            if (err_code == 0){
                listener.onResultOk(result);

            }else{
                listener.onResultError(err_code,result.getString("errmsg"));
            }
        }catch (GetResultFromAPIFailedException e){
            e.printStackTrace();
            listener.onAccessFailed("getCloudStorageMessageList, access failed");
        }catch (GetResultFromAPIErrorException e){
            e.printStackTrace();
            listener.onResultError(-1,"getCloudStorageMessageList, access error");
        }catch (JsonException e){
            e.printStackTrace();
            listener.onResultError(-1, StringHelper.builder("getCloudStorageMessageList").append(", json parse error").toString());
        }
    }

}
