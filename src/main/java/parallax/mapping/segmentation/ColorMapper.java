/*
 * Turns a buffer of model values into grey pixels, split over Worker tasks that each write their
 * own slice of pixels. input and pixels must both be set before any worker runs. With normalize
 * on, the first worker to run finds the minimum and maximum of the whole buffer under a lock;
 * later workers wait for it and reuse that range.
 */
package parallax.mapping.segmentation;

import android.graphics.Color;

import java.nio.FloatBuffer;

/**
 * Maps the model output (one depth value per pixel) to grey pixels, near bright and far dark,
 * over the value range of the whole output.
 */
public class ColorMapper {

    public final float intensity;
    public final boolean normalize;
    public int[] pixels;
    public boolean prepared;
    public FloatBuffer input;
    /**
     * Set once by findRange and read by every worker.
     */
    private float min, max;
    /**
     * Once true, later calls keep the range found first.
     */
    private boolean ranged;

    public ColorMapper(float intensity, boolean normalize) {
        this.intensity = intensity;
        this.normalize = normalize;
    }

    private synchronized void findRange() {
        if (ranged) {
            return;
        }
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        for (int i = 0; i < input.limit(); i++) {
            float v = input.get(i);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        ranged = true;
    }

    /** Maps the output values [start, end) to pixels. */
    public class Worker implements Runnable {

        private final int start, end;

        public Worker(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            float low = 0, span = 1;
            if (normalize) {
                findRange();
                low = min;
                // A flat output gives a span of 1, so every value maps to 0 and the whole image is
                // black.
                span = max > min ? max - min : 1;
            }
            for (int i = start; i < end; i++) {
                // For example, a range of 2..6 with intensity 1 maps 4 to 0.5, which rounds to
                // grey 128; without normalize, the raw value is scaled and clamped to 0..1.
                float v = (input.get(i) - low) / span * intensity;
                int grey = Math.round(255 * Math.max(0, Math.min(1, v)));
                pixels[i] = Color.rgb(grey, grey, grey);
            }
        }
    }
}
