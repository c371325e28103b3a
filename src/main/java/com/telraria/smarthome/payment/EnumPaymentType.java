/*
 * Payment channels, each carrying the order type string used when an order is generated.
 */
package com.telraria.smarthome.payment;

public enum EnumPaymentType {
    WECHAT("wechat_app"),
    ALI_PAY("alipay_app");

    private String orderType;

    EnumPaymentType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderType() {
        return orderType;
    }
}
