/*
 * Holds one product's localized price details as a plain value object. Each setter returns this,
 * so a whole record can be built in one chained expression. The class declares no getters.
 */
package com.telvirio.data;

/**
 * Localized product price handed to the game by queryLocalGoods.
 */
public class LPDetailsInfo {

    private String price;
    private String title;
    private String type;
    private String priceCurrencyCode;
    private String description;
    /**
     * Kept as a long next to the formatted price string in price; nothing in this class checks
     * that the two agree.
     */
    private long priceAmountMicros;
    private String productId;

    public LPDetailsInfo() {
    }

    public LPDetailsInfo setPrice(String price) {
        this.price = price;
        return this;
    }

    public LPDetailsInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public LPDetailsInfo setType(String type) {
        this.type = type;
        return this;
    }

    public LPDetailsInfo setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
        return this;
    }

    public LPDetailsInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public LPDetailsInfo setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
        return this;
    }

    public LPDetailsInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }
}
