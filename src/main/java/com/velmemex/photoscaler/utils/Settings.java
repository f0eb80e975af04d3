package com.velmemex.photoscaler.utils;

/**
 * Application wide settings.
 */
public class Settings {
    /**
     * Whether ads are shown. Ads are on until the billing check finds the remove-ads purchase.
     */
    public static boolean ADMOB_ENABLED = true;
}
