/*
 * Pure math on a TransformConfig: computeMotion reads amplitude and rate pairs through the getters
 * and writes six output fields, all built from the shared sine helper wave.
 */
package app.preview;

/**
 * Turns the motion effects stored in a TransformConfig into the offsets of one moment of the loop.
 * Each effect is an amplitude and a rate (1 / speed) in a pair of fields, as ProjectMotionDao and
 * the overlay renderer store them: shake in scaleX/scaleY, horizontal travel in zoom/alpha,
 * vertical travel in depth/opacity, zoom in pivotY/pivotZ and rotation (degrees) in skewX/skewY.
 */
public final class MotionHelper {

    private MotionHelper() {
    }

    /**
     * Writes shakeX/shakeY and transX/transY (pixels, amplitude times size), pivotX (scale change)
     * and rotate (degrees) for time t of a loop of the given period (both in the same unit, ms or
     * frames). A rate of r makes 1 / r full swings per loop, so the loop joins up; effects with a
     * zero amplitude or rate, or a period of 0, give 0.
     */
    public static void computeMotion(float t, float period, TransformConfig state) {
        float size = state.size;
        state.shakeX = state.getScaleX() * size * wave(t, period, state.getScaleY(), 0.0);
        // shakeY uses a quarter-period shift, which makes it a cosine, so with equal amplitudes
        // the shake traces a circle.
        state.shakeY = state.getScaleX() * size * wave(t, period, state.getScaleY(), Math.PI / 2);
        state.transX = state.getZoom() * size * wave(t, period, state.getAlpha(), 0.0);
        state.transY = state.getDepth() * size * wave(t, period, state.getOpacity(), 0.0);
        // Unlike the shake and travel values, pivotX and rotate are not multiplied by size.
        state.pivotX = state.getPivotY() * wave(t, period, state.getPivotZ(), 0.0);
        state.rotate = state.getSkewX() * wave(t, period, state.getSkewY(), 0.0);
    }

    private static float wave(float t, float period, float rate, double shift) {
        // A zero period or rate would produce NaN, and an infinite rate would freeze the value at
        // sin(shift), so these cases return 0.
        if (period == 0f || rate == 0f || Float.isInfinite(rate)) {
            return 0f;
        }
        // For example, period 1000, rate 0.5 and t 125 give 2π·0.125/0.5 = π/2, so the wave is at
        // its peak of 1.
        return (float) Math.sin(2 * Math.PI * (t / period) / rate + shift);
    }
}
