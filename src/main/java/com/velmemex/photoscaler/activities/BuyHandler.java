package com.velmemex.photoscaler.activities;

/**
 * Any class that starts a purchase implements this.
 */
public interface BuyHandler {
    /**
     * Start a purchase.
     */
    void buy();
}
