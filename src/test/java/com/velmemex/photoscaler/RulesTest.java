/*
 * Pins down small app rules through their public calls. One helper feeds a touch into a shared
 * GestureProcessor as a down event and an up event, then reads back the gesture. Another builds a
 * BitmapImage that holds only a byte count and reads its size text. Resolutions and the name
 * splitters in Utils are checked directly against fixed strings.
 */
package com.velmemex.photoscaler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.velmemex.photoscaler.image.BitmapImage;
import com.velmemex.photoscaler.image.Resolutions;
import com.velmemex.photoscaler.utils.GestureProcessor;
import com.velmemex.photoscaler.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the jobs rest on: what is a slide, which sizes are offered, how names and sizes read.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void onlyALongMostlyHorizontalTouchIsASlide() {
        GestureProcessor gestures = new GestureProcessor();
        // A 200 px move to the left with no vertical drift is a slide to the next image. A 10 px
        // move is not. Neither is a 200 px move that drifts 300 px vertically.
        assertEquals(GestureProcessor.Gesture.SLIDE_NEXT, touch(gestures, 300, 100, 0));
        assertEquals(GestureProcessor.Gesture.NONE, touch(gestures, 300, 290, 0));
        assertEquals(GestureProcessor.Gesture.NONE, touch(gestures, 100, 300, 300));
        // A lone down event, with no up after it, reports no gesture.
        gestures.processEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(GestureProcessor.Gesture.NONE, gestures.getGesture());
    }

    @Test
    public void offeredSizesKeepTheAspectRatioAndNoZeroSide() {
        // For 1200x800 the sizes are 3/4, 1/2, 1/4 and 1/10 of each side, each keeping 3:2, and
        // the array ends with an empty entry. For 8x4 the tenth step (0.8x0.4) is left out because
        // its sides fall below one.
        assertArrayEquals(new String[]{"900x600", "600x400", "300x200", "120x80", ""},
                new Resolutions(1200, 800).getStringArray());
        assertArrayEquals(new String[]{"6x3", "4x2", "2x1", ""}, new Resolutions(8, 4).getStringArray());
    }

    @Test
    public void namesSplitAtTheLastDot() {
        assertEquals("jpg", Utils.getExtenstion("my.photo.jpg"));
        assertEquals("my.photo", Utils.getName("my.photo.jpg"));
        assertEquals("", Utils.getExtenstion("photo"));
        assertEquals("photo", Utils.getName("photo"));
    }

    @Test
    public void sizesReadInTheirUnit() {
        // Units step by 1024. Exactly 1024 bytes still reads as a bare number, 1536 = 1.5×1024
        // reads 1.5kB, and 1572864 = 1.5×1024×1024 reads 1.5MB.
        assertEquals("1024.0", size(1024));
        assertEquals("1.5kB", size(1536));
        assertEquals("1.5MB", size(1572864));
    }

    private static GestureProcessor.Gesture touch(GestureProcessor gestures, float fromX, float toX, float dy) {
        gestures.processEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // The up event comes 50 ms after the down event, and both start at y 100. Only the end x
        // and dy separate the cases.
        gestures.processEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100 + dy, 0));
        return gestures.getGesture();
    }

    private static String size(float bytes) {
        // Only the byte count is set on the builder, so the size text comes from an image with no
        // other data.
        return new BitmapImage.Builder(null).size(bytes).build().getSizeString();
    }
}
