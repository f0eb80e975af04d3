/*
 * Stand-in for the AppCoins billing SDK, which Maven Central does not serve: only the members that
 * the app calls.
 */
package com.appcoins.migrator;

import android.content.Context;
import android.content.ServiceConnection;

import com.appcoins.sdk.billing.WalletBinderUtil;

import org.json.JSONObject;

/**
 * Names and payloads of the wallet's billing service.
 */
public class BillingUtils {
    /**
     * @return action that binds the billing service
     */
    public static String getBillingServiceActionProxy() {
        return "com.appcoins.wallet.iab.action.BIND";
    }

    /**
     * @return package of the wallet
     */
    public static String getBillingServicePackageProxy() {
        return "com.appcoins.wallet";
    }

    /**
     * @param developerPayload - the app's own data for the purchase
     * @return payload of the buy intent
     */
    public static String buildIntentPayload(String developerPayload) {
        return "{\"developer_payload\":" + JSONObject.quote(developerPayload) + "}";
    }

    /**
     * Unbind from the wallet's billing service.
     */
    public static void unbindServiceProxyWallet(Context context, ServiceConnection connection) {
        WalletBinderUtil.unbindService(context, connection);
    }
}
