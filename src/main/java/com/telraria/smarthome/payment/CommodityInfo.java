/*
 * Describes one product option: a major number, a sub number, a description, a price and a
 * discounted price. The parameter comment gives the price in hundredths of the currency unit.
 * There are no setters, so values are fixed at construction. The copy constructor reads each field
 * through the getters. The string getters divide by 100 and pass the result to DoubleUtils with
 * precision 2.
 */
package com.telraria.smarthome.payment;

import com.telraria.smarthome.common.DoubleUtils;

public class CommodityInfo {
    private String major_no;
    private String sub_no;
    private String sub_des;
    private int price;
    private int discount_price;//折扣后的价格

    /**
     * @param major_no      产品大编号
     * @param sub_no        产品小编号
     * @param sub_des       产品小编号说明
     * @param price         价格(分)
     * @param discount_price    折扣后价格
     */
    public CommodityInfo(String major_no, String sub_no, String sub_des, int price, int discount_price) {
        this.major_no = major_no;
        this.sub_no = sub_no;
        this.sub_des = sub_des;
        this.price = price;
        this.discount_price = discount_price;
    }

    /**
     * A null argument throws NullPointerException on the first getter call.
     */
    public CommodityInfo(CommodityInfo commodityInfo) {
        this.major_no = commodityInfo.getMajor_no();
        this.sub_no = commodityInfo.getSub_no();
        this.sub_des = commodityInfo.getSub_des();
        this.price = commodityInfo.getPrice();
        this.discount_price = commodityInfo.getDiscountPrice();
    }

    public int getDiscountPrice() {
        return discount_price;
    }

    public String getDiscountPriceString() {
        // Example: discount_price 1999 becomes 19.99 before formatting. The double cast keeps the
        // fraction that integer division would drop.
        return DoubleUtils.convertDoubleToStringInSpecificPrecision(((double) discount_price) / 100, 2);
    }

    public String getMajor_no() {
        return major_no;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceString() {
        // Same conversion as the discounted price, applied to the full price.
        return DoubleUtils.convertDoubleToStringInSpecificPrecision(((double) price) / 100, 2);
    }

    public String getSub_des() {
        return sub_des;
    }

    public String getSub_no() {
        return sub_no;
    }
}
