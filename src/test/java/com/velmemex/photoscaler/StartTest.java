package com.velmemex.photoscaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the launcher activity that the manifest names, as a device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenAndCountsTheStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.imageView));
        assertNotNull(activity.findViewById(R.id.imageButtonPrev));
        assertNotNull(activity.findViewById(R.id.imageButtonNext));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewMain).getVisibility());
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(7, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).isVisible());
        }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pref_startcounter), 0));
    }
}
