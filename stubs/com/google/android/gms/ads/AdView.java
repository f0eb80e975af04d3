/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central
 * does not serve: only the members that the app calls. The banner shows the background that its
 * layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner ad view.
 */
public class AdView extends View {
    /**
     * The last request loaded into the banner.
     */
    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load an ad into the banner.
     *
     * @param adRequest - ad request
     */
    public void loadAd(AdRequest adRequest) {
        // Only the request is stored; no ad is fetched or drawn.
        this.adRequest = adRequest;
        invalidate();
    }
}
