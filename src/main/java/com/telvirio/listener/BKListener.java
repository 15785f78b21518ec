/*
 * Callback contract with string results, two bind key strings and integer platform codes 1 and 2.
 */
package com.telvirio.listener;

public interface BKListener {
    String ACCOUNT_BIND = "account_bind";
    String ACCOUNT_HAS_BIND = "has_bind";
    int GOOGLE = 1;
    int FACEBOOK = 2;
    void onSuccess(String resp);
    void onFail(String resp);
}
