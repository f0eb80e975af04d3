package com.velmemex.photoscaler.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.math.BigDecimal;

/**
 * Class defines all the information about an image
 * which needs to be displayed and scaled.
 */
public class BitmapImage {
    /**
     * MB value to compare size of image
     */
    private static final float MB = 1024f * 1024f;
    /**
     * kB value to compare size of image
     */
    private static final float KB = 1024f;
    /**
     * Tag info for logging
     */
    private static String TAG = BitmapImage.class.getName();
    /**
     * Image information which can be used for file saving
     */
    private String name;
    /**
     * Image information in bitmap format.
     * All operation are performed on this data object
     */
    private Bitmap bm;
    /**
     * Image information which can be used for file saving
     */
    private float size;
    /**
     * Whether the saved bitmap was resized
     */
    private boolean isChanged = false;

    /**
     * Standard constructor to initiate and image with its parameters.
     */
    private BitmapImage(Builder builder) {
        this.bm = builder.bm;
        this.name = builder.name;
        this.size = builder.size;
    }

    /**
     * Change bitmap content.
     * For better memory optimization we need to recycle old bitmap data before assigning new one.
     * This method takes care of recycling bitmap and setting new image
     */
    private void swapBitmap(Bitmap img) {
        if (img != null && img != this.bm) {
            // The old bitmap is recycled only once a different replacement exists, so a null
            // result, or the same bitmap handed back by a scaler, leaves the current image usable.
            this.recycle();
            this.bm = img;
        }
    }

    /**
     * @return bitmap image
     */
    public Bitmap getBitmap() {
        return this.bm;
    }

    /**
     * @return bitmap image height
     */
    public int getHeight() {
        // This needs a live bitmap and throws after recycle() has set it to null.
        return this.bm.getHeight();
    }

    /**
     * @return image name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return image file size in byte
     */
    public float getSize() {
        return this.size;
    }

    /**
     * @return image file size in sensible scale in MB, kB or byte
     */
    public String getSizeString() {
        float sz = this.size;
        String measure = "";
        if (sz > MB) {
            sz = sz / MB;
            measure = "MB";
        } else if (sz > KB) {
            sz = sz / KB;
            measure = "kB";
        }

        // Rounds half up to one decimal, so 1572864 bytes becomes 1.5MB and 1536 bytes becomes
        // 1.5kB; exactly 1024 bytes stays as 1024.0 with no unit, since the comparisons are
        // strict.
        BigDecimal bd = new BigDecimal(sz).setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue() + measure;
    }

    /**
     * @return bitmap image width
     */
    public int getWidth() {
        return this.bm.getWidth();
    }

    /**
     * @return whether the saved bitmap was resized.
     */
    public boolean isChanged() {
        return this.isChanged;
    }

    /**
     * Recycle an image and release memory.
     */
    public void recycle() {
        // This throws NullPointerException if the bitmap is already null, so calling it twice
        // fails.
        this.bm.recycle();
        this.bm = null;
    }

    /**
     * Resize a bitmap to a new width and height.
     *
     * @param width  - new image width
     * @param height - new image height
     */
    public void resize(int width, int height) {
        try {
            // If scaling throws, the old bitmap is kept and isChanged stays false; the error is
            // only logged.
            this.swapBitmap(Bitmap.createScaledBitmap(this.bm, width, height, true));
            this.isChanged = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot resize bitmap! Err: " + e.getMessage());
        }
    }

    /**
     * Rotate bitmap at a certain angle.
     *
     * @param angle - rotation angle
     */
    public void rotate(float angle) {
        // don't rotate if angle == 0
        if (angle == 0f) {
            // A zero angle returns early, so no copy is made and the current bitmap is not
            // recycled.
            return;
        }
        // rotate bitmap
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The result is always a new bitmap, so swapBitmap recycles the source here, but rotate
        // never sets isChanged.
        this.swapBitmap(Bitmap.createBitmap(this.bm, 0, 0, this.bm.getWidth(), this.bm.getHeight(), matrix, false));
    }

    /**
     * Set bitmap image.
     *
     * @param bm - bitmap image
     */
    public void setBitmap(Bitmap bm) {
        // The previous bitmap is replaced without being recycled, unlike swapBitmap.
        this.bm = bm;
    }

    /**
     * Set new image name
     *
     * @param name - file name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set new image file size.
     *
     * @param fileSize - file size in byte
     */
    public void setSize(float fileSize) {
        this.size = fileSize;
    }

    /**
     * Nested static builder class builder to create {@link BitmapImage} instances.
     */
    public static class Builder {

        /**
         * The same bitmap instance is handed to BitmapImage, which may later recycle it.
         */
        private final Bitmap bm;
        /**
         * Image file name
         */
        private String name = "";
        /**
         * Image size in bytes
         */
        private float size = 0;

        public Builder(Bitmap bm) {
            this.bm = bm;
        }

        /**
         * Set an image title information.
         *
         * @param value - image title
         * @return a reference to this Builder
         */
        public Builder name(String value) {
            this.name = value;
            return this;
        }

        /**
         * Set an image size information.
         *
         * @param value - image size in bytes
         * @return a reference to this Builder
         */
        public Builder size(float value) {
            this.size = value;
            return this;
        }

        /**
         * Method to create an instance of {@link BitmapImage}
         *
         * @return an instance of {@link BitmapImage}
         */
        public BitmapImage build() {
            return new BitmapImage(this);
        }
    }
}
