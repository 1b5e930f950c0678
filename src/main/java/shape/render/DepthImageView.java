/*
 * Draws a full-screen quad textured with an image, which the given shaders displace by a depth
 * texture. The view draws only when asked. setImages and setFocusPoint change the state under the
 * renderer's lock and then request a render. onDrawFrame copies that state under the same lock on
 * the GL thread, uploads textures when they are marked dirty, and draws. After each frame it runs
 * the callbacks queued before it.
 */
package shape.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that draws an image displaced by its depth map with the given shaders. The shaders read
 * the attributes aPosition (xy) and aTexCoord, the textures uImage and uDepth and the focus offset
 * uFocus (-1..1 of the half size from the centre).
 */
public class DepthImageView extends GLSurfaceView {

    private final DepthRenderer renderer;

    public DepthImageView(Context context, String vertexShader, String fragmentShader) {
        super(context);
        setEGLContextClientVersion(2);
        renderer = new DepthRenderer(vertexShader, fragmentShader);
        setRenderer(renderer);
        // Frames are drawn only after requestRender, which both setters call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public DepthRenderer getRenderer() {
        return renderer;
    }

    public void setImages(Bitmap image, Bitmap depth) {
        // Takes the same lock that onDrawFrame holds while it reads these fields, so both bitmaps
        // change together.
        synchronized (renderer) {
            renderer.image = image;
            renderer.depth = depth;
            renderer.texturesDirty = true;
        }
        requestRender();
    }

    public class DepthRenderer implements GLSurfaceView.Renderer {

        public int surfaceWidth, surfaceHeight;
        private final String vertexShader, fragmentShader;
        private Bitmap image, depth;
        private boolean texturesDirty;
        private float focusX, focusY;
        /**
         * Callbacks queued by setFocusPoint; each one runs after the next drawn frame.
         */
        private final List<Runnable> pendingRendered = new ArrayList<>();
        private int program;
        /**
         * Texture 0 holds the image and texture 1 holds the depth map.
         */
        private final int[] textures = new int[2];
        /**
         * Four vertices of x, y, u, v in strip order: bottom-left, bottom-right, top-left,
         * top-right. v is 1 at the bottom because bitmap rows run top-down.
         */
        private final FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(new float[]{-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0});

        DepthRenderer(String vertexShader, String fragmentShader) {
            this.vertexShader = vertexShader;
            this.fragmentShader = fragmentShader;
        }

        /**
         * Moves the viewpoint to (x, y): surface pixels, or 0..1 of the surface when normalized.
         * onRendered, when given, runs on the GL thread once the new view is drawn.
         */
        public void setFocusPoint(float x, float y, boolean normalized, Runnable onRendered) {
            // Before onSurfaceChanged the size is 0, so a pixel position falls back to the centre.
            float nx = normalized ? x : (surfaceWidth > 0 ? x / surfaceWidth : 0.5f);
            float ny = normalized ? y : (surfaceHeight > 0 ? y / surfaceHeight : 0.5f);
            synchronized (this) {
                // Maps 0..1 to -1..1: x 300 on a 1200-pixel surface gives 0.25, then -0.5.
                focusX = nx * 2 - 1;
                focusY = ny * 2 - 1;
                if (onRendered != null) {
                    pendingRendered.add(onRendered);
                }
            }
            requestRender();
        }

        private void runAll(List<Runnable> runnables) {
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
            GLES20.glLinkProgram(program);
            GLES20.glGenTextures(2, textures, 0);
            // A new GL context has no copies of the old textures, so the bitmaps must be uploaded
            // again.
            synchronized (this) {
                texturesDirty = true;
            }
        }

        private int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Kept for setFocusPoint, which turns pixel positions into fractions.
            surfaceWidth = width;
            surfaceHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            float fx, fy;
            List<Runnable> rendered;
            synchronized (this) {
                if (texturesDirty && image != null && depth != null) {
                    upload(textures[0], image);
                    upload(textures[1], depth);
                    texturesDirty = false;
                }
                fx = focusX;
                fy = focusY;
                // Callbacks are copied and cleared under the lock and run outside it, so anything
                // queued while they run waits for the next frame.
                rendered = new ArrayList<>(pendingRendered);
                pendingRendered.clear();
            }
            if (image == null || depth == null) {
                // Callbacks run even when there is nothing to draw, so a caller waiting on one is
                // not left hanging.
                runAll(rendered);
                return;
            }
            GLES20.glUseProgram(program);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            quad.position(0);
            // The stride is 16 bytes, one vertex of four floats; the position starts at float 0
            // and the texture coordinate at float 2.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uImage"), 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uDepth"), 1);
            // The focus is read from the copy made under the lock.
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uFocus"), fx, fy);
            // Four vertices as a triangle strip cover the whole viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            runAll(rendered);
        }

        private void upload(int texture, Bitmap bitmap) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Edge clamping repeats the border colours when a displaced coordinate falls outside
            // 0..1.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
