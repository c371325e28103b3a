/*
 * Process-wide holder for a single pending WeChat pay result listener; setPayResult replaces the
 * previous one, and passing null clears it.
 */
package com.telraria.smarthome.payment;

public class WechatPaymentResultUtils {
    /**
     * A public, non-final field: assigning a new object to it changes what getInstance returns.
     */
    public static WechatPaymentResultUtils instance = new WechatPaymentResultUtils();

    private IPayment.PayResult payResult;

    public static WechatPaymentResultUtils getInstance() {
        return instance;
    }

    public IPayment.PayResult getPayResult() {
        return payResult;
    }

    public void setPayResult(IPayment.PayResult payResult) {
        this.payResult = payResult;
    }
}
