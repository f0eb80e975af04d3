package com.velmemex.photoscaler.image;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolutions that an image can be scaled down to, keeping its aspect ratio.
 */
public class Resolutions {
    /**
     * Fractions of the image's size that are offered.
     */
    private static final float[] SCALES = {0.75f, 0.5f, 0.25f, 0.1f};
    /**
     * Offered resolutions, largest first.
     */
    private final List<Dimension> resolutions = new ArrayList<>();

    /**
     * Build the offered resolutions for an image, leaving out any with a zero side.
     *
     * @param width  - image width
     * @param height - image height
     */
    public Resolutions(int width, int height) {
        // Each scale is applied to both sides, so the ratio holds up to rounding: 1200x800 gives
        // 900x600, 600x400, 300x200 and 120x80.
        for (float scale : SCALES) {
            int w = Math.round(width * scale);
            int h = Math.round(height * scale);
            // Tiny images lose the low scales. A 4x3 image at 0.1 rounds to 0x0 and is dropped, so
            // the list can be shorter than SCALES or empty.
            if (w > 0 && h > 0) {
                this.resolutions.add(new Dimension(w, h));
            }
        }
    }

    /**
     * @return offered resolutions, largest first
     */
    public List<Dimension> getResolutions() {
        // The field itself is returned, so a caller that changes this list also changes what
        // getStringArray labels.
        return this.resolutions;
    }

    /**
     * @return labels of the offered resolutions in the same order, and one last empty slot for
     * the caller's own entry
     */
    public String[] getStringArray() {
        // The extra last slot is left empty here. In the resize dialog the last row reads
        // custom_res.
        String[] items = new String[this.resolutions.size() + 1];
        for (int i = 0; i < this.resolutions.size(); i++) {
            items[i] = this.resolutions.get(i).toString();
        }
        items[items.length - 1] = "";
        return items;
    }

    /**
     * Width and height of an image.
     */
    public static class Dimension {
        /**
         * Width in pixels.
         */
        public final int width;
        /**
         * Height in pixels.
         */
        public final int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * @return "WxH", as listed and as appended to saved file names
         */
        @Override
        public String toString() {
            // Tests match this exact form, both in list rows and in saved names such as
            // photo_600x400.jpg.
            return this.width + "x" + this.height;
        }
    }
}
