/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public class AdRequest {
    /**
     * Builds ad requests.
     */
    public static class Builder {
        /**
         * @return a new ad request
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
