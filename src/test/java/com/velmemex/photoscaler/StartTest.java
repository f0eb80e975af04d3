/*
 * Starts the app as a device would: it reads the launcher activity from the manifest's launch
 * intent and builds it through its whole startup. It then runs the main looper so that work posted
 * during startup, such as the ads initialization callback, has finished before any check. The
 * checks cover the main views, the visible banner, the toolbar menu, the storage permission
 * request, how a denial is kept across a resume, and the start counter in default preferences.
 */
package com.velmemex.photoscaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in its host: the launcher activity that the manifest names, as a device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenAndCountsTheStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest, so renaming or moving the launcher activity
        // needs no change here. asSubclass fails the test at once if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume and makes the window visible, as a real
        // launch does.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        // Without idling, runnables posted to the main looper during startup would not have run
        // yet.
        shadowOf(activity.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.imageView));
        assertNotNull(activity.findViewById(R.id.imageButtonPrev));
        assertNotNull(activity.findViewById(R.id.imageButtonNext));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewMain).getVisibility());
        // The menu is read from the toolbar that appcompat uses for the action bar, and all seven
        // of its items must be shown.
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(7, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).isVisible());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // A denial is not asked again when the closing permission dialog resumes the app.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and then resuming mimics the app returning when the permission dialog closes.
        // assertSame on the same request object shows that no new request followed.
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // The counter reads 0 when absent, so a value of 1 means this single start was counted
        // exactly once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pref_startcounter), 0));
    }
}
