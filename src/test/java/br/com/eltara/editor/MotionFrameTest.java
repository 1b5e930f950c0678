/*
 * Tests MeshRenderer.render on a TriangleMesh built directly over a 200 by 200 gradient, with no
 * activity and a plain Application. The red level of each source pixel equals its x, so where a
 * rendered pixel's red differs from its x, its content came from that many pixels to the side.
 * Each test builds its own meshes, adds arrow or anchor points, and renders at a chosen time in a
 * 2000 ms loop, with OpenCV loaded before every test.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.preview.MeshRenderer;
import app.preview.TriangleMesh;

import com.talranix.eltara.core.beans.Ponto;

import org.opencv.android.OpenCVLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The preview's per-frame warp (what ProjectFrameRenderer.drawBackground draws each frame): motion
 * arrows move the pixels around them over the loop, anchors hold the pixels near them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionFrameTest {

    @Before
    public void loadOpenCv() {
        // The editor loads OpenCV before it builds a mesh.
        OpenCVLoader.initDebug();
    }

    /** Red grows with x, so a horizontal shift shows as a change of red. */
    private static Bitmap gradient() {
        // At 200 px wide, x runs from 0 to 199 and fits inside the red channel's 0 to 255 range,
        // so every column has its own red level.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, Color.rgb(x, 128, 128));
            }
        }
        return b;
    }

    /** How far (in red levels, i.e. pixels) the frame at loop start moved the pixel at (x, y). */
    private static int shiftAtLoopStart(TriangleMesh mesh, int x, int y) {
        Bitmap frame = MeshRenderer.getInstance().render(mesh, 2000, 15f, 0f);
        // For example, a red level of 130 read at x 100 gives 30. The absolute value drops the
        // direction, so a shift either way counts the same.
        return Math.abs(Color.red(frame.getPixel(x, y)) - x);
    }

    @Test
    public void arrowMovesPixelsOverTheLoop() {
        TriangleMesh mesh = new TriangleMesh(gradient());
        // The arrow starts at (100,100) and ends 30 px to its right at (130,100).
        mesh.insertPoint(new Ponto(100, 100, 130, 100));

        // Half way through the 2 s loop the arrow's point is back at rest; at the start it sits
        // at the mirror of its end, 30 px to the left, so the pixels around it come from elsewhere.
        // At rest a few levels of offset remain: each triangle is drawn enlarged by 3 px to overlap its neighbours.
        Bitmap rest = MeshRenderer.getInstance().render(mesh, 2000, 15f, 1000f);
        assertTrue(Math.abs(Color.red(rest.getPixel(100, 100)) - 100) <= 4);
        // The threshold of 20 allows the displacement at the sampled pixel to fall short of the
        // full 30 px.
        assertTrue(shiftAtLoopStart(mesh, 100, 100) >= 20);
    }

    @Test
    public void anchorHoldsThePixelsNearIt() {
        TriangleMesh free = new TriangleMesh(gradient());
        free.insertPoint(new Ponto(100, 100, 130, 100));
        TriangleMesh anchored = new TriangleMesh(gradient());
        anchored.insertPoint(new Ponto(100, 100, 130, 100));
        // An anchor at (100,60) lies 10 px above the sample point (100,70), and the arrow's start
        // lies 30 px below it, so the sample sits between the two.
        anchored.insertPoint(new Ponto(100, 60, true));

        int freeShift = shiftAtLoopStart(free, 100, 70);
        int anchoredShift = shiftAtLoopStart(anchored, 100, 70);
        // The message carries both shifts, so a failure shows by how much the anchor fell short.
        assertTrue("free " + freeShift + ", anchored " + anchoredShift, anchoredShift < freeShift);
    }

    @Test
    public void withoutPointsTheFrameIsTheImage() {
        Bitmap image = gradient();
        Bitmap frame = MeshRenderer.getInstance().render(new TriangleMesh(image), 2000, 15f, 0f);
        // With an empty mesh the frame keeps the image's size and copies its pixels unchanged.
        assertEquals(image.getWidth(), frame.getWidth());
        assertEquals(image.getPixel(37, 150), frame.getPixel(37, 150));
    }
}
