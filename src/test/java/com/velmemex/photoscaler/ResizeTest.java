/*
 * Robolectric tests of resizing a 1200x800 photo. A listed or custom resolution is saved as
 * name_WxH in the PhotoScaler folder, shown, scanned into the media store, and then shared or
 * opened from there. Other tests make saving fail, check that the custom dialog refuses empty or
 * zero sides, and check the messages shown when no image is open.
 */
package com.velmemex.photoscaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velmemex.photoscaler.activities.MainActivity;
import com.velmemex.photoscaler.image.BitmapImage;
import com.velmemex.photoscaler.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Resize to a listed or a custom resolution, share, and open resized copies.
 */
@RunWith(RobolectricTestRunner.class)
public class ResizeTest {
    /**
     * @return a saved copy in the app's Pictures folder
     */
    private static File saved(String name) {
        // This is the same path that Utils.saveBitmap writes to. With an empty name it is the
        // PhotoScaler folder itself.
        return new File(Environment.getExternalStorageDirectory().getPath() + Utils.PICTURES_FOLDER + name);
    }

    @Test
    public void listedResolutionSavesScansAndShowsTheCopy() throws Exception {
        MainActivity activity = Host.startWithPhoto("photo.jpg", 1200, 800);

        shadowOf(activity).clickMenuItem(R.id.action_resize);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.custom_res), list.getAdapter().getItem(list.getCount() - 1));
        // For 1200x800, the scales 0.75, 0.5, 0.25 and 0.1 give 900x600, 600x400, 300x200 and
        // 120x80, so position 1 is 600x400. The last slot, which Resolutions leaves empty, holds
        // custom_res.
        assertEquals("600x400", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Host.waitForShown(activity, 600, 400);

        // A .jpg name makes saveBitmap write JPEG. The copy's name is the original name, an
        // underscore and the Dimension text.
        File saved = saved("photo_600x400.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to check the copy's size in pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals(600, options.outWidth);
        assertEquals(400, options.outHeight);
        // The expected size text comes from BitmapImage's own getSizeString for the saved file's
        // length, so the test does not fix the format itself.
        String size = new BitmapImage.Builder(null).size(saved.length()).build().getSizeString();
        assertEquals("Name: photo_600x400.jpg\nSize: " + size + ", Resolution: 600x400", Host.snackbar(activity));
        // The copy reaches the media store later, so the test waits until a query by its path
        // finds a row.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scanned(saved) != null;
            }
        });

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream is the
        // file uri that saveBitmap returns.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).clickMenuItem(R.id.action_open_resized);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(activity).peekNextStartedActivity();
                return Intent.ACTION_VIEW.equals(started.getAction());
            }
        });
        // Opening resized copies uses the copy's media store content uri, not its file uri.
        assertEquals(scanned(saved), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void failedSaveShowsTheImageAgainAndSaysSo() throws Exception {
        MainActivity activity = Host.startWithPhoto("photo.jpg", 1200, 800);
        // A file where the Pictures folder should be makes saving fail.
        saved("").getParentFile().mkdirs();
        // With a regular file at the folder path, mkdirs fails and opening photo_600x400.jpg
        // beneath it throws. The save error is then shown while the 600x400 image still appears.
        saved("").createNewFile();

        shadowOf(activity).clickMenuItem(R.id.action_resize);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Host.waitForShown(activity, 600, 400);
        assertEquals(activity.getString(R.string.save_error), Host.snackbar(activity));
    }

    @Test
    public void customResolutionDialogStaysOpenUntilBothSidesArePositive() throws Exception {
        MainActivity activity = Host.startWithPhoto("photo.jpg", 1200, 800);

        shadowOf(activity).clickMenuItem(R.id.action_resize);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last position is the custom resolution entry.
        list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText width = custom.findViewById(R.id.width);
        EditText height = custom.findViewById(R.id.height);
        // Empty fields keep the dialog open, and so does a zero height. Only 300 and 200 close it.
        custom.findViewById(R.id.okButton).performClick();
        assertTrue(custom.isShowing());
        width.setText("300");
        height.setText("0");
        custom.findViewById(R.id.okButton).performClick();
        assertTrue(custom.isShowing());
        height.setText("200");
        custom.findViewById(R.id.okButton).performClick();
        assertFalse(custom.isShowing());
        Host.waitForShown(activity, 300, 200);
        // The custom size is saved under the same naming rule as a listed one.
        assertTrue(saved("photo_300x200.jpg").isFile());
    }

    @Test
    public void withoutImageResizeAndShareAskForOneAndOpenResizedIsNotSupported() throws Exception {
        Host.device();
        MainActivity activity = Host.start();

        shadowOf(activity).clickMenuItem(R.id.action_resize);
        // Without an open image, resize and share only show select_image and open-resized shows
        // not_supported. No dialog or activity starts.
        assertEquals(activity.getString(R.string.select_image), Host.snackbar(activity));
        shadowOf(activity).clickMenuItem(R.id.action_open_resized);
        assertEquals(activity.getString(R.string.not_supported), Host.snackbar(activity));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(activity.getString(R.string.select_image), Host.snackbar(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * @return the media store's uri of a file, null when it is not scanned
     */
    private static Uri scanned(File file) {
        // Queries the media store for a row whose data column equals the path. It returns null
        // until the copy is scanned.
        return Utils.getImageContentUri(RuntimeEnvironment.getApplication(), file.getPath());
    }
}
