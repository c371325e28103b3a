/*
 * Contract for a payment channel: pay an order, then report success with a goods count or failure
 * with a cause.
 */
package com.telraria.smarthome.payment;

public interface IPayment {
    void pay(AbstractOrder order, PayResult result);
    void cancelPay();

    interface PayResult {
        void onPaySuccess(int goodsCount);
        void onPayFailed(EnumPayFailedErrorCause errorCause);
    }
}
