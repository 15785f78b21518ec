/*
 * Request body for placing a payment order: order amount and number, billing point, product, role
 * and server data, and currency, commodity, actual paid amount and actual currency. Every field
 * starts as an empty string rather than null, so a value that is never set stays "". Each setter
 * returns this, so a caller can fill the object in one chained expression. The class has no
 * getters.
 */
package com.telvirio.protocol.param;

//支付请求参数实体
public class CenterToPayParams {
    private String amount = "";//订单金额
    private String roleid = "";//角色id
    private String paychar = "";//充值计费点
    private String subject = "";//产品名称
    private String billno = "";//订单号
    private String extrainfo = "";//扩展字段
    private String rolelevel = "";//用户等级
    private String rolename = "";//角色名称
    private String serverid = "";//区服id

    private String currency ="";//货币种类
    private String commodityid ="";//商品id
    /**
     * Kept separately from amount and currency; no setter copies one into the other.
     */
    private String actual_amount ="";//实际支付金额
    private String actual_currency ="";//实际支付货币种类
    private String goods_title = "";//商品描述

    /**
     * Setter names mix styles (setActualAmount, setActual_currency, setGoods_title); call them as
     * spelled.
     */
    public CenterToPayParams setActualAmount(String actual_amount) {
        this.actual_amount = actual_amount;
        return this;
    }

    public CenterToPayParams setActual_currency(String actual_currency) {
        this.actual_currency = actual_currency;
        return this;
    }

    /**
     * Stored as given with no check, e.g. "4.99" is kept as the text "4.99", and a null passed
     * here replaces the empty default.
     */
    public CenterToPayParams setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public CenterToPayParams setBillno(String billno) {
        this.billno = billno;
        return this;
    }

    public CenterToPayParams setCommodityId(String commodityid) {
        this.commodityid = commodityid;
        return this;
    }

    public CenterToPayParams setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public CenterToPayParams setExtraInfo(String extrainfo) {
        this.extrainfo = extrainfo;
        return this;
    }

    public CenterToPayParams setGoods_title(String goods_title) {
        this.goods_title = goods_title;
        return this;
    }

    public CenterToPayParams setPayChar(String paychar) {
        this.paychar = paychar;
        return this;
    }

    public CenterToPayParams setRoleId(String roleid) {
        this.roleid = roleid;
        return this;
    }

    public CenterToPayParams setRoleLevel(String rolelevel) {
        this.rolelevel = rolelevel;
        return this;
    }

    public CenterToPayParams setRoleName(String rolename) {
        this.rolename = rolename;
        return this;
    }

    public CenterToPayParams setServerId(String serverid) {
        this.serverid = serverid;
        return this;
    }

    public CenterToPayParams setSubject(String subject) {
        this.subject = subject;
        return this;
    }
}
