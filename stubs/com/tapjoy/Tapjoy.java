/*
 * Stand-in for the Tapjoy SDK (not served), an ad and currency service (see standin.AdNetworks):
 * connecting always succeeds; placements have no content unless a test made Tapjoy fill; the
 * currency balance is 0 until a test sets it, and spending lowers it.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.AdNetworks;

public class Tapjoy {
    private static final String CURRENCY = "Coins";
    private static boolean connected;
    private static int balance;
    static Activity activity;

    public static void connect(Context context, String sdkKey, Hashtable flags, final TJConnectListener listener) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
            }
        });
    }

    public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (amount > balance) {
                    listener.onSpendCurrencyResponseFailure("Balance too low");
                } else {
                    balance -= amount;
                    listener.onSpendCurrencyResponse(CURRENCY, balance);
                }
            }
        });
    }

    /** For tests: sets the user's currency balance. */
    public static void setCurrencyBalance(int newBalance) {
        balance = newBalance;
    }

    /** For tests: a new session, not connected, with no balance. */
    public static void reset() {
        connected = false;
        balance = 0;
        activity = null;
    }
}
