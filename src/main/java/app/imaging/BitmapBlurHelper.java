/*
 * Runs a box blur in plain Java: blur scales and copies the bitmap, then alternates horizontal and
 * vertical boxBlur passes between two int arrays, with clamp supplying the edge pixels.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU for backdrops and previews.
 */
public final class BitmapBlurHelper {

    private BitmapBlurHelper() {
    }

    /**
     * Returns a blurred copy of source, first scaled by scale (1 keeps the size). The radius is in
     * pixels of the scaled copy, at most 25; below 1 the copy comes back unblurred. Three box-blur
     * passes in each direction come close to a Gaussian blur. The source is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius, float scale) {
        // Rounding can reach 0 for tiny scales, so each side is kept at least 1; for example,
        // 1080x1920 at 0.25 gives 270x480.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // The mutable ARGB_8888 copy gives a writable bitmap that is distinct from source, even
        // when createScaledBitmap returns source itself because the size did not change.
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 30 becomes 25, and a radius of 0.4 rounds to 0, which returns the copy
        // unblurred.
        int r = Math.round(Math.min(radius, 25f));
        if (r < 1) {
            return result;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass reads pixels and writes buffer, and the vertical pass writes
            // back, so after each round the result is in pixels again.
            boxBlur(pixels, buffer, width, height, r, 1, width);
            boxBlur(buffer, pixels, height, width, r, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along lines of the given length: step is the distance between two pixels
     * of a line, lineStep the distance between the starts of two lines. Pixels past the edges
     * repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        // Running sums per channel avoid rescanning the window. With r = 1 and one channel's line
        // of 10, 20, 30, the sums 40, 60 and 80 give 13, 20 and 26 after truncating division.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                // The window moves one pixel: index i - r drops out and i + r + 1 comes in, both
                // clamped to the line.
                int leaving = in[start + clamp(i - r, length) * step];
                int entering = in[start + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                green += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                blue += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
