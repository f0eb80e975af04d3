/*
 * Stand-in for the AppCoins billing SDK, which Maven Central does not serve: only the members that
 * the app calls. Events are logged, not sent.
 */
package com.appcoins.migrator;

import android.util.Log;

/**
 * Purchase analytics.
 */
public class Utils {
    /**
     * Tag for logging.
     */
    private static final String TAG = Utils.class.getName();

    /**
     * Record that a purchase was started.
     */
    public static void addEventPurchaseIntent(String packageName, String sku) {
        Log.i(TAG, "Purchase intent: " + packageName + " " + sku);
    }
}
