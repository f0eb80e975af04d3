/*
 * Robolectric tests of the rate dialog, the remove-ads purchase, the interstitial counter and the
 * privacy policy screen. Each test sets up the device through Host and starts MainActivity. It
 * then drives the activity through menu items, dialog buttons and activity results, and reads the
 * outcome from shadows, shared preferences, view visibility and snackbar text.
 */
package com.velmemex.photoscaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.velmemex.photoscaler.activities.MainActivity;
import com.velmemex.photoscaler.activities.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rate, remove ads, ads and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingAndAdsTest {
    /**
     * Request code the tests expect for every remove-ads purchase, whether it starts from the rate
     * dialog or from the buy menu item.
     */
    private static final int BUY_REMOVE_ADS = 0x102;

    @Test
    public void rateDialogOnEveryFifthStartUntilRated() throws Exception {
        Host.device();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The start counter is preset to 3. The test expects no dialog on the next start and a
        // dialog on the start after it, the fifth one by the test's name.
        preferences.edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.pref_startcounter), 3).commit();
        Host.start();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = Host.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.velmemex.photoscaler"), store.getData());

        // Preset to 9, the next start again falls on a fifth. The shown-dialog count staying at
        // one means that rating stopped the prompt.
        preferences.edit().putInt(activity.getString(R.string.pref_startcounter), 9).commit();
        Host.start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void purchaseTurnsAdsOffOnceBillingOwnsIt() throws Exception {
        Host.device();
        MainActivity activity = Host.start();
        View banner = activity.findViewById(R.id.adViewMain);

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Host.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The rate dialog's neutral button goes through the BuyHandler into the same purchase flow
        // as the buy menu item.
        assertEquals(BUY_REMOVE_ADS, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        shadowOf(activity).clickMenuItem(R.id.action_buy);
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(BUY_REMOVE_ADS, purchase.requestCode);
        // A RESULT_OK result alone does not remove ads. Until the billing stub owns the remove-ads
        // item, the banner stays visible and the buy item stays shown.
        shadowOf(activity).callOnActivityResult(BUY_REMOVE_ADS, Activity.RESULT_OK, new Intent());
        // Running the main looper for a second lets the work that follows the result finish before
        // the banner is checked.
        Host.snackbar(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(buyItem(activity).isVisible());

        // Once the billing stub reports the item as owned, the same result hides the banner
        // (INVISIBLE) and the buy item.
        AppcoinsBillingStubHelper.addOwnedItem(activity, "com.velmemex.photoscaler.remove.ads");
        shadowOf(activity).callOnActivityResult(BUY_REMOVE_ADS, Activity.RESULT_OK, new Intent());
        Host.snackbar(activity);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertFalse(buyItem(activity).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Host.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        // With ads already removed, the rate dialog's neutral button leads only to the now_avail
        // snackbar.
        assertEquals(activity.getString(R.string.now_avail), Host.snackbar(activity));
    }

    @Test
    public void interstitialShowsOnEveryTenthShownImage() throws Exception {
        Host.device();
        Uri[] photos = {Host.photo("one.jpg", 300, 200, ExifInterface.ORIENTATION_NORMAL),
                Host.photo("two.jpg", 200, 300, ExifInterface.ORIENTATION_NORMAL)};
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String counter = RuntimeEnvironment.getApplication().getString(R.string.str_pref_resize_counter);
        // Preset to 8, the counter is expected to read 9 after the first shown image and (9 + 1) %
        // 10 = 0 after the second.
        preferences.edit().putInt(counter, 8).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The 9th shown image counts on; the 10th shows the interstitial, whose closing starts over.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_open);
            Host.pick(activity, photos[i]);
            // The sizes follow the photos: i = 0 waits for 300x200 and i = 1 waits for 200x300.
            Host.waitForShown(activity, 300 - 100 * i, 200 + 100 * i);
            controller.pause().resume();
            assertEquals((9 + i) % 10, preferences.getInt(counter, -1));
        }
    }

    @Test
    public void privacyPolicyOpensFromMenu() {
        MainActivity activity = Host.start();
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent runs its onCreate, so the layout's text
        // can be read back.
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) policy.findViewById(R.id.privacyPolicyText)).getText().toString());
    }

    private static MenuItem buyItem(Activity activity) {
        // The item is looked up in the app bar's toolbar menu, so isVisible reflects what that
        // menu currently shows.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_buy);
    }
}
