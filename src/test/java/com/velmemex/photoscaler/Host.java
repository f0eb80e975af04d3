package com.velmemex.photoscaler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velmemex.photoscaler.activities.MainActivity;
import com.velmemex.photoscaler.utils.Settings;

import device.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Acts as the device around the app: its media store, its photos, its user.
 */
class Host {
    /**
     * Give the device its media store and the app its storage permission; ads are on, as for a
     * new user.
     */
    static void device() {
        // The static flag lives on across tests in the same process, so every test resets it here.
        Settings.ADMOB_ENABLED = true;
        // Registers the media store provider under the media authority so that the app's queries
        // and the scan_file call reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The permission is granted on the application shadow, so permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Start the app.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so work posted during start, such as the rate dialog, has already
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Start the app on a device with one photo and open that photo through the menu.
     */
    static MainActivity startWithPhoto(String name, int width, int height) throws Exception {
        device();
        Uri uri = photo(name, width, height, ExifInterface.ORIENTATION_NORMAL);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_open);
        pick(activity, uri);
        waitForShown(activity, width, height);
        return activity;
    }

    /**
     * Write a small JPEG into the camera folder and scan it into the media store; the host
     * decodes it at width x height.
     */
    static Uri photo(String name, int width, int height, int exifOrientation) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file is a real 8x8 JPEG so ExifInterface can write into it. The size the app sees
        // comes from the hint below.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        // The orientation is written before the scan, so the media store row can carry it.
        exif.saveAttributes();
        // scan_file answers with a Bundle whose EXTRA_STREAM holds the new content uri.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "scan_file", file.getPath(), null)
                .getParcelable(Intent.EXTRA_STREAM);
        // The hint is keyed by uri, so decodes through this uri report width x height instead of
        // 8x8.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return uri;
    }

    /**
     * Pick an image in the chooser that the app has started.
     */
    static void pick(Activity activity, Uri uri) {
        // Takes the newest intent started for a result. If none was started, chooser is null and
        // the next line throws.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picked uri comes back as the result's data, the way a chooser returns it.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Press a dialog's button; the dialog hands the press on through the main looper.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Run the main looper until the condition holds, as the app's worker threads finish.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms each, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // The looper is idled first so results that worker threads have posted reach the view
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out");
    }

    /**
     * Wait until the image view shows a bitmap of that size.
     */
    static Bitmap waitForShown(final Activity activity, final int width, final int height) throws Exception {
        final ImageView view = activity.findViewById(R.id.imageView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable drawable = view.getDrawable();
                // Only the bitmap's size is compared, so any bitmap with these sides passes.
                return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
                        && ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
            }
        });
        // One more idle so that work posted right after the bitmap was set has also run.
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * @return text of the snackbar shown after a second, null when none is
     */
    static String snackbar(Activity activity) {
        // A second of looper time lets a pending snackbar appear before the views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return newestText(activity.getWindow().getDecorView(), null);
    }

    /**
     * Depth-first walk of the views. Each snackbar_text found overwrites the earlier one, so the
     * last one in tree order wins.
     */
    private static String newestText(View view, String found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = newestText(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
