/*
 * Describes one purchase: the product, the amount and currency, the game's own bill number, the
 * server and role, and a pay type. Every setter returns this for chaining. Every field is a
 * String, so amounts and levels travel as text and are never checked here. The public no-argument
 * constructor allows an instance to exist before any field is set, so any getter may return null.
 */
package com.telvirio.data;

/**
 * The game's payment request. Built by the game with chained setters; Gson also round-trips it
 * (PayManager).
 */
public class PayInfo {

    /**
     * Gson maps fields by name, so this field name is also the JSON key, and renaming it changes
     * the serialized form.
     */
    private String producatId;
    private String currency;
    /**
     * The game's own order number; OneStorePayManager stores it in GlobalConfig.cpOrderIds under
     * the server order id.
     */
    private String billno;
    private String serverId;
    private String serverName;
    /**
     * Text such as "4.99"; no parsing or range check happens in this class.
     */
    private String amount;
    private String extrainfo;
    private String subject;
    private String description;
    private String roleName;
    private String roleId;
    private String roleLevel;
    /**
     * Chooses the payment path, for example "onestore" for ONE store billing.
     */
    private String payType;

    public PayInfo() {
    }

    public PayInfo setProducatId(String producatId) {
        this.producatId = producatId;
        return this;
    }

    public PayInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PayInfo setBillno(String billno) {
        this.billno = billno;
        return this;
    }

    public PayInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public PayInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public PayInfo setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public PayInfo setExtrainfo(String extrainfo) {
        this.extrainfo = extrainfo;
        return this;
    }

    public PayInfo setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public PayInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public PayInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public PayInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public PayInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public PayInfo setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    public String getProducatId() {
        return producatId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getBillno() {
        return billno;
    }

    public String getServerId() {
        return serverId;
    }

    public String getAmount() {
        return amount;
    }

    public String getExtrainfo() {
        return extrainfo;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getPayType() {
        return payType;
    }
}
