/*
 * Handles an access request's outcome for a DeviceFragment. Success posts a
 * CloudStorageToggleTask, and failure logs, clears the inherited showToast flag and posts a
 * PayPopupRunnable carrying the error code. Both tasks get this listener.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DeviceResultListener2 extends AccessResultListener {

    public final DeviceFragment fragment;

    public DeviceResultListener2(DeviceFragment deviceFragment) {
        this.fragment = deviceFragment;
    }

    @Override
    public void onResultOk(Object obj_result) {
        // The task runs later through MainHandler, not inside this callback.
        MainHandler.getInstance().post(new CloudStorageToggleTask(this));
    }

    @Override
    public void onFail(int error_code, String error_message) {

        Log.d("AccessResultListener", error_message);
        showToast = false;
        MainHandler.getInstance().post(new PayPopupRunnable(this, error_code));
    }

}
