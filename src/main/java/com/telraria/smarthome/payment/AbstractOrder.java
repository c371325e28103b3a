/*
 * Base class for a payable order. Subclasses create, close and time the order out through the
 * abstract methods. This class collects the purchased goods and flattens them into comma-joined
 * strings for the generation request. The count, major number, sub number and relate info getters
 * all walk the list in insertion order, so position n in each string describes the same good. A
 * payment class calls generate with its channel's order type and a callback, and reads orderInfo
 * and orderId once generation succeeds.
 */
package com.telraria.smarthome.payment;

import com.telraria.smarthome.app.AppMonitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOrder {
    /**
     * 30 * 60 * 1000 = 1,800,000.
     */
    public final int EFFECTIVE_TIME = 30 * 60 * 1000;
    /**
     * Values are not escaped, so a field that already contains a comma shifts every later position
     * in the joined string.
     */
    protected final String commodityInfoSeparator = ",";
    protected String orderType;
    public String orderId;
    public String orderInfo;
    /**
     * Stays null until addGood or a subclass constructor sets it; while it is null, every joining
     * getter returns "".
     */
    protected List<CommodityInOrderInfo> commodityList;

    /**
     * 根据商品id，商品数量以及支付渠道生成订单
     *
     * @param payMethod 支付渠道
     */
    public abstract void generate(String payMethod, OrderGenerateCallback callback);

    /**
     * 关闭订单
     */
    public abstract void close();

    /**
     * 订单是否在有效期内
     *
     * @return 订单是否有效
     */
    public abstract boolean isOrderEffective();

    public abstract void cancelOnTimeOutListener();

    public abstract void setOnTimeOutListener(AppMonitor.OnTimeOutListener listener);

    /**
     * A null good is ignored, and the list is created on the first real addition.
     */
    public void addGood(CommodityInOrderInfo commodityInfo) {
        if (commodityInfo == null) {
            return;
        }
        if (commodityList == null) {
            commodityList = new ArrayList<CommodityInOrderInfo>();
        }
        commodityList.add(commodityInfo);
    }

    /**
     * Goods with counts 2 and 1 give "2,1"; an empty but non-null list also gives "".
     */
    public String getCount() {
        if (commodityList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CommodityInOrderInfo commodityInOrderInfo : commodityList) {
            sb.append(commodityInOrderInfo.getCount())
                    .append(commodityInfoSeparator);
        }
        // Drops the trailing separator; the length check skips this step when the list is empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns the list field itself, which may be null.
     */
    public List<CommodityInOrderInfo> getGoodsList() {
        return commodityList;
    }

    public String getMajor_no() {
        if (commodityList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CommodityInOrderInfo commodityInOrderInfo : commodityList) {
            sb.append(commodityInOrderInfo.getMajor_no())
                    .append(commodityInfoSeparator);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    /**
     * A null relate info is appended as the text "null", because StringBuilder.append(String) does
     * that.
     */
    public String getRelate_msg() {
        if (commodityList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CommodityInOrderInfo commodityInOrderInfo : commodityList) {
            sb.append(commodityInOrderInfo.getRelate_info())
                    .append(commodityInfoSeparator);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public String getSub_no() {
        if (commodityList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CommodityInOrderInfo commodityInOrderInfo : commodityList) {
            sb.append(commodityInOrderInfo.getSub_no())
                    .append(commodityInfoSeparator);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public interface OrderGenerateCallback {
        void onOrderGenerateSuccess();

        void onOrderGenerateFailed(String errorMessage);
    }
}
