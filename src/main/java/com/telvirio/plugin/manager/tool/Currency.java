package com.telvirio.plugin.manager.tool;

/**
 * Currency code sent with a payment (not java.util.Currency).
 */
public enum Currency {
    USD("USD");

    private final String currency;

    Currency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }
}
