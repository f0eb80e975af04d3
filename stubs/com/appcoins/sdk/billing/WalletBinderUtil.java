/*
 * Stand-in for the AppCoins billing SDK, which Maven Central does not serve: only the members that
 * the app calls. It binds to the stand-in wallet in AppcoinsBillingStubHelper.
 */
package com.appcoins.sdk.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Binds the app to the wallet's billing service.
 */
public class WalletBinderUtil {
    /**
     * Connections bound and not unbound yet.
     */
    private static final Set<ServiceConnection> BOUND = new HashSet<>();

    /**
     * Bind to the billing service. The connection is told on the main thread, unless it is
     * unbound first.
     *
     * @return true, the stand-in wallet is always there
     */
    public static boolean bindService(final Context context, final Intent intent, final ServiceConnection connection, int flags) {
        BOUND.add(connection);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (BOUND.contains(connection)) {
                    // Flags and action are ignored; a real bind resolves the intent and fails
                    // without an installed wallet.
                    connection.onServiceConnected(new ComponentName(intent.getPackage(), AppcoinsBillingStubHelper.Stub.class.getName()),
                            new AppcoinsBillingStubHelper.Stub(context.getApplicationContext()));
                }
            }
        });
        return true;
    }

    /**
     * Unbind from the billing service.
     */
    public static void unbindService(Context context, ServiceConnection connection) {
        BOUND.remove(connection);
    }
}
