/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls. It contacts no ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ads stand-in.
 */
public class MobileAds {
    /**
     * Initialize ads: completes at once and calls the listener on the main thread.
     *
     * @param context  - application context
     * @param listener - called when initialization is complete
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }
}
