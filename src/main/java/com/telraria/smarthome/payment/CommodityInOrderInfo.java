package com.telraria.smarthome.payment;

/**
 * A commodity together with the number bought and its relate info. AbstractOrder joins these
 * values into order request strings.
 */
public class CommodityInOrderInfo extends CommodityInfo {
    private String relate_info;
    private int count;//购买个数

    /**
     * @param major_no             产品大编号
     * @param sub_no               产品小编号
     * @param sub_des              产品小编号说明
     * @param price                价格(分)
     * @param discountPrice        打折后的价格
     * @param relate_info 关联信息
     * @param count                数量
     */
    public CommodityInOrderInfo(String major_no, String sub_no, String sub_des, int price, int discountPrice, String relate_info, int count) {
        super(major_no, sub_no, sub_des, price, discountPrice);
        this.relate_info = relate_info;
        this.count = count;
    }

    /**
     * Copies every field of commodityInfo. The argument must not be null.
     */
    public CommodityInOrderInfo(CommodityInfo commodityInfo, String relate_info, int count) {
        super(commodityInfo);
        this.relate_info = relate_info;
        this.count = count;
    }

    public int getCount() {
        return count;
    }


    public String getRelate_info() {
        return relate_info;
    }
}
