/*
 * Order for video cloud storage goods, created and closed through APIPayment. generate records the
 * payment channel as orderType. It then sends the joined relate info, major numbers, sub numbers
 * and counts, with a VideoCloudStorageGenerateCallback that holds this order and the caller's
 * callback. close calls the server only while orderEffectiveFlag is true, and isOrderEffective
 * simply reports that flag.
 */
package com.telraria.smarthome.payment;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.app.AppMonitor;

import java.util.ArrayList;
import java.util.List;

import unnamed.VideoCloudStorageCloseCallback;
import unnamed.VideoCloudStorageGenerateCallback;

public class VideoCloudStorageOrder extends AbstractOrder {
    public AppMonitor.OnTimeOutListener onTimeOutListener;
    public AppMonitor timeOutMonitor;
    public boolean orderEffectiveFlag = false;

    public VideoCloudStorageOrder(CommodityInOrderInfo commodityInOrderInfo) {
        commodityList = new ArrayList<>();
        addGood(commodityInOrderInfo);
    }

    /**
     * Keeps the given list object without copying it; a null list makes every joining getter
     * return "".
     */
    public VideoCloudStorageOrder(List<CommodityInOrderInfo> commodityList){
        this.commodityList = commodityList;
    }

    @Override
    public void cancelOnTimeOutListener() {
        // Removes the monitor callbacks only when a listener is set and a monitor exists that is
        // not already stopped.
        if (onTimeOutListener != null && timeOutMonitor != null && !timeOutMonitor.isStoped()) {
            timeOutMonitor.removeCallbacks();
        }
    }

    @Override
    public void close() {
        if (!orderEffectiveFlag) {
            return;
        }
        APIPayment.closeVideoCloudStorageOrder(orderId, orderType, new VideoCloudStorageCloseCallback(this));
    }

    @Override
    public void generate(String payMethod, OrderGenerateCallback callback) {
        // close reuses this value, so it stays null until generate has run.
        this.orderType = payMethod;
        APIPayment.generateVideoCloudStorageOrder(getRelate_msg(), payMethod, getMajor_no(),
                getSub_no(), getCount(),
                new VideoCloudStorageGenerateCallback(this, callback));
    }

    @Override
    public boolean isOrderEffective() {
        return orderEffectiveFlag;
    }

    @Override
    public void setOnTimeOutListener(AppMonitor.OnTimeOutListener listener) {
        this.onTimeOutListener = listener;
    }
}
