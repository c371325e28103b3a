package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device's cloud-storage state from the server (oss/get): the picture and video switches
 * follow `state` (bit 1 pictures, bit 2 videos) and active_info shows the plan's expiry, or "not
 * active" when there is no expiry in the future.
 */
public class CloudStorageStateCallback extends AccessResultListener {
    public final DeviceFragment fragment;

    public CloudStorageStateCallback(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResultOk(Object result) {
        super.onResultOk(result);
        JsonObject json = (JsonObject) result;
        final int state = json.optInt("state", 0);
        final long expiry = json.optLong("expiry", 0L);
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                fragment.switch_picCloudStorage.setSwitchState((state & 1) != 0);
                fragment.switch_videoCloudStorage.setSwitchState((state & 2) != 0);
                if (expiry > System.currentTimeMillis()) {
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(expiry));
                    fragment.videoCloudStorageActiveInfo.setContentText(
                            fragment.getString(R.string.cloud_storage_active_until, date));
                } else {
                    fragment.videoCloudStorageActiveInfo.setContentText(
                            fragment.getString(R.string.cloud_storage_not_active));
                }
            }
        });
    }
}
