/*
 * Stand-in for the AppCoins billing SDK, which Maven Central does not serve: only the members that
 * the app calls.
 */
package com.appcoins.sdk.billing.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Starts the wallet's purchase screen.
 */
public class AppCoinsPendingIntentCaller {
    /**
     * Start the purchase intent; its result comes back to the activity under requestCode.
     */
    public static void startPendingAppCoinsIntent(Activity activity, IntentSender intentSender, int requestCode,
                                                  Intent fillInIntent, int flagsMask, int flagsValues,
                                                  int extraFlags) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }
}
