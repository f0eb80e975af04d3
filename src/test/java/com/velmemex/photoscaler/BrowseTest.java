/*
 * Robolectric tests of viewing photos. A photo picked in the chooser is shown at its decoded size,
 * along with a snackbar giving its name, size and resolution. The neighbour buttons and horizontal
 * swipes then step through the gallery in the order the photos were written. The shown helper
 * waits for the bitmap and then for both buttons to settle, polling the main looper through
 * Host.waitFor.
 */
package com.velmemex.photoscaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velmemex.photoscaler.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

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
        shown(activity, 640, 480, true, true);
        String info = Host.snackbar(activity);
        long size = new File(Environment.getExternalStorageDirectory(), "DCIM/middle.jpg").length();
        // The expected size text is the file's byte count followed by .0.
        assertEquals("Name: middle.jpg\nSize: " + size + ".0, Resolution: 640x480", info);

        // After ten seconds of main-looper time, a tap on the image brings back the same info
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.imageView).performClick();
        assertEquals(info, Host.snackbar(activity));

        // MainActivity pairs imageButtonNext with the previous image and imageButtonPrev with the next.
        activity.findViewById(R.id.imageButtonNext).performClick();
        // While the next image loads, the view holds no freed bitmap.
        Thread.sleep(200);
        ImageView view = activity.findViewById(R.id.imageView);
        assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
        // first.jpg has no earlier neighbour, so imageButtonNext is invisible there.
        shown(activity, 400, 300, false, true);
        activity.findViewById(R.id.imageButtonPrev).performClick();
        shown(activity, 640, 480, true, true);
        activity.findViewById(R.id.imageButtonPrev).performClick();
        // last.jpg has no later neighbour, so imageButtonPrev is invisible there.
        shown(activity, 200, 100, true, false);

        // By GestureProcessor's rule, dx = 100 - 400 = -300 with dy = 10 is a right-to-left slide.
        // The test expects it to step to the earlier photo.
        swipe(activity, 400, 100);
        shown(activity, 640, 480, true, true);
        swipe(activity, 400, 100);
        shown(activity, 400, 300, false, true);
        // A further slide at first.jpg leaves it shown with the same buttons.
        swipe(activity, 400, 100);
        shown(activity, 400, 300, false, true);
        // dx = +300 is a left-to-right slide, and the test expects it to step forward to
        // middle.jpg.
        swipe(activity, 100, 400);
        shown(activity, 640, 480, true, true);
    }

    @Test
    public void pictureTurnedByItsOrientationIsShownTurned() throws Exception {
        Host.device();
        Uri turned = Host.photo("turned.jpg", 640, 480, ExifInterface.ORIENTATION_ROTATE_90);
        MainActivity activity = Host.start();

        // With no image open, tapping the image view starts the chooser that pick then answers.
        activity.findViewById(R.id.imageView).performClick();
        Host.pick(activity, turned);
        // ORIENTATION_ROTATE_90 turns the 640x480 decode into a 480x640 bitmap.
        Host.waitForShown(activity, 480, 640);
        assertEquals("Name: turned.jpg", Host.snackbar(activity).split("\n")[0]);
    }

    /**
     * Wait until the image of that size is shown with its neighbour buttons, and its loading has
     * ended.
     */
    private static void shown(final MainActivity activity, int width, int height, final boolean prev, final boolean next) throws Exception {
        Host.waitForShown(activity, width, height);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The prev flag is checked on imageButtonNext and the next flag on
                // imageButtonPrev, following the button pairing.
                return ready(activity.findViewById(R.id.imageButtonNext), prev) && ready(activity.findViewById(R.id.imageButtonPrev), next);
            }
        });
        Thread.sleep(50);
    }

    private static boolean ready(View button, boolean shown) {
        // Shown means visible and enabled. Hidden means INVISIBLE, so a GONE button would not
        // match.
        return shown ? button.getVisibility() == View.VISIBLE && button.isEnabled() : button.getVisibility() == View.INVISIBLE;
    }

    /**
     * Swipe horizontally across the image.
     */
    private static void swipe(MainActivity activity, float fromX, float toX) {
        View view = activity.findViewById(R.id.imageView);
        // The touch goes down at (fromX, 300) and up at (toX, 310) 100 ms later. The 10-pixel
        // vertical drift keeps the travel horizontal.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 310, 0));
    }
}
