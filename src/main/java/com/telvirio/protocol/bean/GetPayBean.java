/*
 * Read-only model of the payment-list response: a direct_pay int plus a list of payment options,
 * each with pay type, icon, price, title, currency and goods ID. No code here assigns the fields,
 * so they keep their defaults (0 or null) unless filled from outside this class.
 */
package com.telvirio.protocol.bean;

import java.util.List;

//支付列表实体
public class GetPayBean {

    private int direct_pay;
    private List<PayList> paylist;

    /**
     * Returns the raw int unchanged; this class gives its values no meaning.
     */
    public int getDirectPay() {
        return direct_pay;
    }

    public List<PayList> getPaylist() {
        return paylist;
    }

    public static class PayList {

        private String paytype;
        private String icon;
        private String money;
        private String goods_title;
        private String currency;
        private String goodsID;

        public String getCurrency() {
            return currency;
        }

        public String getGoodsID() {
            return goodsID;
        }

        public String getGoods_title() {
            return goods_title;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * The price is kept as a string and returned unparsed.
         */
        public String getMoney() {
            return money;
        }

        public String getPaytype() {
            return paytype;
        }

    }
}
