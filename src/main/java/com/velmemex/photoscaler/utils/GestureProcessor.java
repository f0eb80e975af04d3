package com.velmemex.photoscaler.utils;

import android.view.MotionEvent;

/**
 * Recognizes horizontal slides in the touch events of a view.
 */
public class GestureProcessor {
    /**
     * Horizontal travel in pixels that a touch must exceed to be a slide.
     */
    private static final float MIN_SLIDE_DISTANCE = 100f;

    /**
     * Gestures that can be recognized.
     */
    public enum Gesture {
        NONE, SLIDE_NEXT, SLIDE_PREV
    }

    /**
     * The gesture of the current touch.
     */
    private Gesture gesture = Gesture.NONE;
    /**
     * Horizontal position where the touch went down.
     */
    private float downX;
    /**
     * Vertical position where the touch went down.
     */
    private float downY;

    /**
     * Follow one touch event. A new touch starts over at NONE; when it goes up after a
     * horizontal travel longer than the slide distance and longer than its vertical travel, it is
     * a slide: right to left SLIDE_NEXT, left to right SLIDE_PREV.
     *
     * @param event - touch event
     */
    public void processEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every down so that a slide recognized for an earlier touch is not
                // reported again.
                this.gesture = Gesture.NONE;
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the down and up points count, and moves in between are ignored. A path that
                // wanders out and comes back is no slide.
                float dx = event.getX() - this.downX;
                float dy = event.getY() - this.downY;
                // Both comparisons are strict. A travel of exactly 100 px, or a diagonal with
                // equal dx and dy, stays NONE.
                if (Math.abs(dx) > MIN_SLIDE_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
                    // A finger moving left means next. A swipe from x 400 to 100 gives dx = -300.
                    this.gesture = dx < 0 ? Gesture.SLIDE_NEXT : Gesture.SLIDE_PREV;
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return the gesture of the current touch, NONE until a slide is complete
     */
    public Gesture getGesture() {
        // The result stays until the next down, so reading it twice after one up gives the same
        // slide.
        return this.gesture;
    }
}
