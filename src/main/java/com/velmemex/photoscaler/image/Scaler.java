package com.velmemex.photoscaler.image;

import android.graphics.Bitmap;

/**
 * Interface for image scalers.
 */
public interface Scaler {
    /**
     * Resize image to required dimension.
     *
     * @param bm     - {@link Bitmap} image
     * @param width  - new image width
     * @param height - new image height
     * @return image resized as {@link Bitmap}
     */
    public Bitmap resize(Bitmap bm, int width, int height);

    /**
     * Resize image to required dimension.
     *
     * @param bm       - {@link Bitmap} image
     * @param fileSize - required file size in bytes
     * @return image resized as {@link Bitmap}
     */
    public Bitmap resize(Bitmap bm, long fileSize);
}
