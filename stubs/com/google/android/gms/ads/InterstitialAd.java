/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls. An ad loads at once, and a shown ad closes
 * at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full screen ad.
 */
public class InterstitialAd {
    /**
     * Ad unit the ads come from.
     */
    private String adUnitId;
    /**
     * Receives the ad's events.
     */
    private AdListener adListener;
    /**
     * Whether an ad is loaded and not shown yet.
     */
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * @param adUnitId - ad unit the ads come from
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * @param adListener - receives the ad's events
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Load an ad.
     *
     * @param adRequest - ad request
     */
    public void loadAd(AdRequest adRequest) {
        // The request is ignored and onAdLoaded is never called.
        this.loaded = true;
    }

    /**
     * @return whether an ad is loaded and not shown yet
     */
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Show the loaded ad, which closes at once.
     */
    public void show() {
        if (this.loaded) {
            this.loaded = false;
            if (this.adListener != null) {
                this.adListener.onAdClosed();
            }
        }
    }
}
