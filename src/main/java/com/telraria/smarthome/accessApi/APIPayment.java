/*
 * Payment calls for video cloud-storage orders: create an order, close it, look up its fee and
 * query whether it was paid. Each method starts a worker thread and returns at once, and the
 * outcome arrives through the AccessResultListener. The path constants are format templates on a
 * shared order endpoint base.
 */
package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.app.AppConfig;

import unnamed.GenerateVideoCloudStorageOrderThread;
import unnamed.CloseOrderThread;
import unnamed.OrderFeeCheckThread;
import unnamed.CheckPayResultThread;

public class APIPayment extends AccessBase {
    /**
     * Fixed when the class initializes, from the configured manage-server host.
     */
    public static final String BASE_PATH = "http://" + AppConfig.config_defaultManageServerURI
            + "/telraria-server-rest/api/order/";

    /**
     * Six %s slots, filled in the order relate_msg, order_type, good_major_num, good_sub_num,
     * count, key.
     */
    public static final String GENERATE_VIDEO_CLOUD_STORAGE_ORDER_PATH = BASE_PATH
            + "produce2?relate_msg=%s&order_type=%s&good_major_num=%s&good_sub_num=%s&count=%s&key=%s";

    public static void generateVideoCloudStorageOrder(final String remark,
                                                      final String deviceId,
                                                      final String clientId,
                                                      final String goodSubNum,
                                                      final String days,
                                                      final AccessResultListener listener) {
        new GenerateVideoCloudStorageOrderThread(remark, deviceId, clientId, goodSubNum, days, listener).start();
    }

    /**
     * Three slots: order id, order type and key. The query template below has the same shape.
     */
    public static final String CLOSE_ORDER_PATH = BASE_PATH
            + "close?order_id=%s&order_type=%s&key=%s";

    public static void closeVideoCloudStorageOrder(final String orderId, final String orderType, final AccessResultListener listener) {
        new CloseOrderThread(orderId, orderType, listener).start();
    }


    /**
     * Four slots, filled in the order goodMajorNum, devId, clientId and key.
     */
    public static final String CHECK_TOTAL_FEE_PATH = BASE_PATH
            + "fee2?goodMajorNum=%s&devId=%s&clientId=%s&key=%s";

    public static void getVideoCloudStorageOrderFee(final String generateOrderRawData,
                                                    final String deviceId,
                                                    final String clientId,
                                                    final AccessResultListener listener) {
        new OrderFeeCheckThread(generateOrderRawData, deviceId, clientId, listener).start();
    }

    public static final String CHECK_PAY_RESULT_PATH = BASE_PATH
            + "query?order_id=%s&order_type=%s&key=%s";

    public static void checkPayResult(final String orderId, final String orderType, final AccessResultListener listener) {
        new CheckPayResultThread(orderId, orderType, listener).start();
    }
}
