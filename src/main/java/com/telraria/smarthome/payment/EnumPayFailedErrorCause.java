/*
 * Reasons a payment can fail, each tied to the string resource id that getCauseResId returns.
 */
package com.telraria.smarthome.payment;

import com.telraria.smarthome.R;

public enum EnumPayFailedErrorCause {
    GENERATE_ORDER_FAILED(R.string.generate_order_failed),
    CALL_OTHER_APP_FAILED(R.string.call_other_app_failed),
    PAYMENT_ERROR(R.string.payment_error),
    PAYMENT_RESULT_QUERY_FAILED(R.string.pay_result_query_failed),
    USER_NOT_PAY(R.string.user_not_pay),
    /**
     * The trailing comma and the lone semicolon end the constant list, so new constants can go
     * before the semicolon.
     */
    ;

    int causeResId;

    EnumPayFailedErrorCause(int causeResId) {
        this.causeResId = causeResId;
    }

    public int getCauseResId() {
        return causeResId;
    }
}
