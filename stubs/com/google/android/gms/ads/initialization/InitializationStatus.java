/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls.
 */
package com.google.android.gms.ads.initialization;

/**
 * State handed to the listener once ads are initialized.
 */
public class InitializationStatus {
}
