/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls.
 */
package com.google.android.gms.ads.initialization;

/**
 * Called when ads are initialized.
 */
public interface OnInitializationCompleteListener {
    /**
     * @param initializationStatus - state of the initialization
     */
    void onInitializationComplete(InitializationStatus initializationStatus);
}
