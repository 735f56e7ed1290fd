/*
 * Callbacks with the outcome of reading or spending an offerwall currency: its name and balance on
 * success, an error text on failure.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallCurrencyListener {
    void onGetCurrencyBalanceSuccess(String currencyName, int balance);

    void onGetCurrencyBalanceFail(String error);

    void onSpendCurrencySuccess(String currencyName, int balance);

    void onSpendCurrencyFail(String error);
}
