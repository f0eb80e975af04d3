package com.velmemex.photoscaler.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.velmemex.photoscaler.R;
import com.velmemex.photoscaler.activities.BuyHandler;

/**
 * Dialog that asks the user to rate the app, or to remove its ads.
 */
public class RateAndBuyDialog {
    /**
     * Show the dialog. Rating opens the app's store page and stops further prompts, removing ads
     * starts the purchase, and later only closes the dialog.
     *
     * @param activity   - activity that shows the dialog
     * @param buyHandler - handler that starts the purchase
     */
    public static void show(final Activity activity, final BuyHandler buyHandler) {
        // Later has a null listener: it only closes the dialog and writes nothing, so later
        // prompts are not stopped.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store is opened, so it is already set even
                        // when starting that activity throws.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean(activity.getString(R.string.pref_displayrate), true).apply();
                        // The store page is addressed by this app's own package name, so a build
                        // with another id opens its own listing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase and its result belong to the handler; this dialog only
                        // starts it.
                        buyHandler.buy();
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
