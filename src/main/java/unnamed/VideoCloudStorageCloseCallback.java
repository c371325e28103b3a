package unnamed;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.payment.VideoCloudStorageOrder;

/** The server closed the order: it is no longer effective and its timeout is dropped. */
public class VideoCloudStorageCloseCallback extends AccessResultListener {
    public final VideoCloudStorageOrder order;

    public VideoCloudStorageCloseCallback(VideoCloudStorageOrder order) {
        this.order = order;
    }

    @Override
    public void onResultOk(Object result) {
        super.onResultOk(result);
        order.orderEffectiveFlag = false;
        order.cancelOnTimeOutListener();
    }
}
