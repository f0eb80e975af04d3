/*
 * Stand-in for the AppCoins billing SDK, which Maven Central does not serve: only the members that
 * the app calls. Stub is a stand-in wallet: it answers unpaid, and only a test's own call to
 * addOwnedItem marks an item owned.
 */
package com.appcoins.sdk.billing.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.appcoins.billing.AppcoinsBilling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Joins the app to the stand-in wallet.
 */
public class AppcoinsBillingStubHelper {
    /**
     * Action of the stand-in wallet's purchase screen.
     */
    public static final String BUY_ACTION = "com.appcoins.wallet.BUY";
    /**
     * Preferences where the stand-in wallet keeps the owned skus.
     */
    private static final String WALLET_PREFERENCES = "appcoins_wallet_stand_in";
    /**
     * Key of the owned skus.
     */
    private static final String OWNED_ITEMS = "owned_items";

    /**
     * Mark an item owned in the stand-in wallet. Only tests call this.
     *
     * @param context - application context
     * @param sku     - item id
     */
    public static void addOwnedItem(Context context, String sku) {
        Set<String> owned = new HashSet<>(getOwnedItems(context));
        owned.add(sku);
        context.getSharedPreferences(WALLET_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putStringSet(OWNED_ITEMS, owned).commit();
    }

    /**
     * @return skus owned in the stand-in wallet
     */
    private static Set<String> getOwnedItems(Context context) {
        return context.getSharedPreferences(WALLET_PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(OWNED_ITEMS, new HashSet<String>());
    }

    /**
     * The stand-in wallet's billing service, as its binder.
     */
    public static class Stub extends Binder implements AppcoinsBilling {
        /**
         * Context that the service was bound from.
         */
        private final Context context;

        public Stub(Context context) {
            this.context = context;
        }

        /**
         * @param binder - binder handed to onServiceConnected
         * @return the billing service behind it
         */
        public static AppcoinsBilling asInterface(IBinder binder) {
            // This is a plain cast, so only this in-process Stub works; a generated AIDL
            // asInterface wraps a remote binder in a proxy.
            return (AppcoinsBilling) binder;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(getOwnedItems(this.context)));
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent intent = new Intent(BUY_ACTION)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(this.context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return bundle;
        }
    }
}
