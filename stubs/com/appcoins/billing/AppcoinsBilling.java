/*
 * Stand-in for the AppCoins billing SDK, which Maven Central does not serve: only the members that
 * the app calls. It talks to the stand-in wallet in AppcoinsBillingStubHelper, not to a wallet app.
 */
package com.appcoins.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The wallet's in-app billing service.
 */
public interface AppcoinsBilling {
    /**
     * @return RESPONSE_CODE and the owned skus under INAPP_PURCHASE_ITEM_LIST
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * @return RESPONSE_CODE and the PendingIntent that starts the purchase under BUY_INTENT
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
}
