package parallax.layout;

import android.graphics.PointF;

/**
 * The parallax camera paths a project can take; code is what tb_projeto.parallax_effect stores.
 */
public enum ProjectMode {
    /**
     * Radius 0 on both axes, so every point of its path is (0, 0).
     */
    None(0, 0f, 0f),
    HorizontalLinear(1, 1f, 0f),
    VerticalLinear(2, 0f, 1f),
    Circular(3, 1f, 1f),
    HorizontalElliptical(4, 1f, 0.5f),
    VerticalElliptical(5, 0.5f, 1f);

    /**
     * The stored value that fromCode maps back to the mode.
     */
    public final int code;
    public final Path path;

    ProjectMode(int code, float radiusX, float radiusY) {
        this.code = code;
        // The two modes whose names contain "Linear" get a back-and-forth path, and the others get
        // an ellipse.
        this.path = new Path(radiusX, radiusY, name().contains("Linear"));
    }

    /**
     * Unknown codes give None.
     */
    public static ProjectMode fromCode(int code) {
        for (ProjectMode mode : values()) {
            if (mode.code == code) return mode;
        }
        return None;
    }

    /**
     * One loop around the image center, as offsets in -1..1 of the half-size: a linear path swings
     * along one axis, the others go round an ellipse with the given radii.
     */
    public static class Path {
        public final float radiusX, radiusY;
        public final boolean linear;

        public Path(float radiusX, float radiusY, boolean linear) {
            this.radiusX = radiusX;
            this.radiusY = radiusY;
            this.linear = linear;
        }

        public PointF pointAt(int frame, int frameCount) {
            // With no frames the angle is 0, so a linear path gives (0, 0) and an ellipse gives
            // (radiusX, 0).
            double angle = frameCount <= 0 ? 0 : 2 * Math.PI * frame / frameCount;
            if (linear) {
                float s = (float) Math.sin(angle);
                return new PointF(radiusX * s, radiusY * s);
            }
            // For example, frame 25 of 100 gives angle π/2: Circular is at (0, 1) and
            // HorizontalLinear at (1, 0).
            return new PointF(radiusX * (float) Math.cos(angle), radiusY * (float) Math.sin(angle));
        }
    }
}
