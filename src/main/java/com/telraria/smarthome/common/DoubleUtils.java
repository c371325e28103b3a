package com.telraria.smarthome.common;

import java.math.BigDecimal;

/** Number formatting for prices. */
public class DoubleUtils {

    private DoubleUtils() {
    }

    /** The value rounded half-up to {@code precision} decimals, e.g. (12.5, 2) gives "12.50". */
    public static String convertDoubleToStringInSpecificPrecision(double value, int precision) {
        return BigDecimal.valueOf(value).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
