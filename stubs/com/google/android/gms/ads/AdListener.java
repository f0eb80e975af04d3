/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls.
 */
package com.google.android.gms.ads;

/**
 * Receives ad events; each does nothing unless overridden.
 */
public abstract class AdListener {
    /**
     * Called when a shown ad is closed.
     */
    public void onAdClosed() {
    }
}
