/*
 * Pairs a Billing Purchase with the order id, amount and shop id it was made for. The
 * four-argument constructor fills it, the empty one lets JSON deserialization rebuild it from
 * cache, and nothing changes it after that.
 */
package com.telvirio.protocol.bean;

import com.android.billingclient.api.Purchase;

/**
 * A Google purchase not yet confirmed by the server, cached (Base64 JSON) until it is.
 */
public class PayCacheBean {

    /**
     * Kept as text rather than a number, so it is handed back exactly as it was given.
     */
    private String amount;
    private String orderId;
    private String shopId;
    private Purchase purchase;

    public PayCacheBean() {
    }

    public PayCacheBean(String amount, String orderId, String shopId, Purchase purchase) {
        this.amount = amount;
        this.orderId = orderId;
        this.shopId = shopId;
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getShopId() {
        return shopId;
    }
}
