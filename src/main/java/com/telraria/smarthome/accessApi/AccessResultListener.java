/*
 * Base class for callbacks on API results that subclasses override. Both failure entry points call
 * onFail first and then, unless notShowToast was called, show the same error toast from a non-UI
 * thread.
 */
package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;

public abstract class AccessResultListener {

    public final String TAG = "AccessResultListener";

    public void onResultOk(Object result){
        Log.d(TAG,result.toString());
    }
    public void onAccessFailed(String error){
        // Access failures always report the fixed code -2, while onResultError passes on the
        // caller's code.
        onFail(-2, error);
        if(showToast){
            AppContext.showToastOnOtherThread(R.string.access_server_api_data_error);
        }
    }
    public void onResultError(int errorCode, String error){
        onFail(errorCode, error);
        if(showToast){
            AppContext.showToastOnOtherThread(R.string.access_server_api_data_error);
        }
    }
    public void onFail(int code,String message){
        Log.d(TAG,message);
    }

    public boolean showToast = true;
    /**
     * Final, so subclasses cannot re-enable the toast through this method; call it before any
     * failure callback fires.
     */
    public final void notShowToast() {
        this.showToast = false;
    }
}
