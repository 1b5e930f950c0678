/*
 * Displaces a frame by a per-pixel depth map, on the CPU. The constructor scales the backdrop to
 * the frame size. onSurfaceCreated must run once before render, because it turns that map into
 * depth values from 0 to 255 and allocates output. Each render then fills output from a frame seen
 * from a given viewpoint.
 */
package parallax.gl;

import android.graphics.Bitmap;
import android.graphics.Color;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D (parallax) pass of the frame renderer: shifts each pixel of a frame towards the viewpoint
 * (dx, dy) in proportion to its depth in the backdrop map, so near parts move more than far ones.
 * The vertex and fragment shader sources it is given describe this pass for a GL device; this class
 * computes the same displacement on the CPU, so it runs where no GL context exists.
 */
public class OverlayGlRenderer {

    /**
     * The backdrop scaled to the frame size, so depth and frame pixels share indices.
     */
    public final Bitmap depthMap;
    public final int width, height;
    public final float strength;
    public final String vertexShader, fragmentShader;
    /**
     * Null until onSurfaceCreated; render reads it for every pixel.
     */
    public int[] depth;
    /**
     * Written under this object's lock, so readers can take the same lock to avoid a half-written
     * frame.
     */
    public Bitmap output;

    public OverlayGlRenderer(Bitmap backdrop, Bitmap frame, float strength, String vertexShader, String fragmentShader) {
        this.width = frame.getWidth();
        this.height = frame.getHeight();
        this.depthMap = Bitmap.createScaledBitmap(backdrop, width, height, true);
        this.strength = strength;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Reads the depth of every pixel (its luminance, 0 far to 255 near) once.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] pixels = new int[width * height];
        depthMap.getPixels(pixels, 0, width, 0, 0, width, height);
        depth = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // BT.601 luma weights scaled by 1000; pure white gives 255.
            depth[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Renders target seen from (dx, dy) (the image centre is the rest view) into output.
     */
    public void render(float dx, float dy, boolean clampEdges, Bitmap target) {
        int[] src = new int[width * height];
        // A target of another size is scaled to the renderer's size.
        Bitmap frame = target.getWidth() == width && target.getHeight() == height ? target
                : Bitmap.createScaledBitmap(target, width, height, true);
        frame.getPixels(src, 0, width, 0, 0, width, height);
        int[] dst = new int[src.length];
        // The shift at full depth is the viewpoint's offset from the centre, scaled to 5%.
        float shiftX = (dx - width / 2f) * 0.05f * strength;
        float shiftY = (dy - height / 2f) * 0.05f * strength;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = depth[y * width + x] / 255f;
                int sx = Math.round(x - shiftX * d);
                int sy = Math.round(y - shiftY * d);
                // Clamping repeats the border pixels; without it, pixels sampled from outside keep
                // 0, which is transparent black.
                if (clampEdges) {
                    sx = Math.max(0, Math.min(width - 1, sx));
                    sy = Math.max(0, Math.min(height - 1, sy));
                } else if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                    continue;
                }
                dst[y * width + x] = src[sy * width + sx];
            }
        }
        synchronized (this) {
            output.setPixels(dst, 0, width, 0, 0, width, height);
        }
    }
}
