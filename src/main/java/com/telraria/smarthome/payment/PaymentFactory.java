/*
 * Makes a new payment object for each call. A null type throws NullPointerException at the switch,
 * and the default branch returns null.
 */
package com.telraria.smarthome.payment;

import android.content.Context;

public class PaymentFactory {
    public IPayment getPayment(Context context,EnumPaymentType type){
        switch (type){
            case WECHAT:
                return new WechatPayment(context);
            case ALI_PAY:
                return new AliPayment(context);
            default:
                return null;
        }
    }
}
