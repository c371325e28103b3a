/*
 * Completes order creation. On success it copies order_id and order_info from the JSON result into
 * the order, marks the order effective and, when a timeout listener is set, starts an AppMonitor
 * of EFFECTIVE_TIME. Each path through this class ends in exactly one call on the caller's
 * OrderGenerateCallback.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.payment.AbstractOrder;
import com.telraria.smarthome.payment.VideoCloudStorageOrder;

/**
 * The server's answer to produce2: keeps the order id and pay info, marks the order effective and
 * arms its 30-minute timeout (the order's OnTimeOutListener), then tells the payment.
 */
public class VideoCloudStorageGenerateCallback extends AccessResultListener {
    public final VideoCloudStorageOrder order;
    public final AbstractOrder.OrderGenerateCallback callback;

    public VideoCloudStorageGenerateCallback(VideoCloudStorageOrder order, AbstractOrder.OrderGenerateCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    @Override
    public void onResultOk(Object result) {
        super.onResultOk(result);
        JsonObject json = (JsonObject) result;
        try {
            order.orderId = json.get("order_id").toString();
            order.orderInfo = json.get("order_info").toString();
        } catch (JsonException e) {
            e.printStackTrace();
            callback.onOrderGenerateFailed("generateVideoCloudStorageOrder, " + e.getMessage());
            // Returning here leaves orderEffectiveFlag and the monitor untouched when either field
            // is missing.
            return;
        }
        order.orderEffectiveFlag = true;
        // No monitor is created when onTimeOutListener is null, so in that case this callback
        // gives the order no timeout.
        if (order.onTimeOutListener != null) {
            order.timeOutMonitor = new AppMonitor(order.EFFECTIVE_TIME);
            order.timeOutMonitor.setOnTimeOutListener(order.onTimeOutListener);
            order.timeOutMonitor.update();
        }
        callback.onOrderGenerateSuccess();
    }

    @Override
    public void onFail(int code, String message) {
        super.onFail(code, message);
        callback.onOrderGenerateFailed(message);
    }
}
