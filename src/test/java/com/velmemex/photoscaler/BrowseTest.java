package com.velmemex.photoscaler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.velmemex.photoscaler.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Open a picture, see its info, step through the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void openShowsPictureWithInfoAndStepsToNeighbours() throws Exception {
        Host.device();
        Host.photo("first.jpg", 400, 300, ExifInterface.ORIENTATION_NORMAL);
        Uri middle = Host.photo("middle.jpg", 640, 480, ExifInterface.ORIENTATION_NORMAL);
        Host.photo("last.jpg", 200, 100, ExifInterface.ORIENTATION_NORMAL);
        MainActivity activity = Host.start();

        shadowOf(activity).clickMenuItem(R.id.action_open);
        Host.pick(activity, middle);
        Host.waitForShown(activity, 640, 480);
        String info = Host.snackbar(activity);
        long size = new File(Environment.getExternalStorageDirectory(), "DCIM/middle.jpg").length();
        assertEquals("Name: middle.jpg\nSize: " + size + ".0, Resolution: 640x480", info);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonNext).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonPrev).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.imageView).performClick();
        assertEquals(info, Host.snackbar(activity));

        // MainActivity pairs imageButtonNext with the previous image and imageButtonPrev with the next.
        activity.findViewById(R.id.imageButtonNext).performClick();
        Host.waitForShown(activity, 400, 300);
        activity.findViewById(R.id.imageButtonPrev).performClick();
        Host.waitForShown(activity, 640, 480);
        activity.findViewById(R.id.imageButtonPrev).performClick();
        Host.waitForShown(activity, 200, 100);

        swipe(activity, 400, 100);
        Host.waitForShown(activity, 640, 480);
        swipe(activity, 400, 100);
        Host.waitForShown(activity, 400, 300);
        swipe(activity, 400, 100);
        Thread.sleep(200);
        Host.waitForShown(activity, 400, 300);
        swipe(activity, 100, 400);
        Host.waitForShown(activity, 640, 480);
    }

    @Test
    public void pictureTurnedByItsOrientationIsShownTurned() throws Exception {
        Host.device();
        Uri turned = Host.photo("turned.jpg", 640, 480, ExifInterface.ORIENTATION_ROTATE_90);
        MainActivity activity = Host.start();

        activity.findViewById(R.id.imageView).performClick();
        Host.pick(activity, turned);
        Host.waitForShown(activity, 480, 640);
        assertEquals("Name: turned.jpg", Host.snackbar(activity).split("\n")[0]);
    }

    /**
     * Swipe horizontally across the image.
     */
    private static void swipe(MainActivity activity, float fromX, float toX) {
        View view = activity.findViewById(R.id.imageView);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 310, 0));
    }
}
