/*
 * Robolectric tests for the sky mask editor. The first test opens the sky screen for a project
 * stored without a SKY mask and waits for it to start the editor. It then paints, erases, undoes
 * the erase and confirms, and returns the result to the sky screen to check the mask that screen
 * loads. The second test checks that the undo stack stops growing at UNDO_LIMIT. Projects come
 * from SkyListTest.storedProject, and SkyListTest.rearmClicks runs before each test.
 */
package br.com.eltara.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;


import br.com.eltara.EditSkyActivity;
import br.com.eltara.SkyActivity;
import br.com.eltara.free.R;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The sky mask editor: a brush stroke, an erase stroke, undo and confirm write the SKY mask the sky screen reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSkyTest {

    @Before
    public void takeClicksAgain() throws Exception {
        SkyListTest.rearmClicks();
    }


    /**
     * Maps photo point x,y into view coordinates through the image matrix, then sends a down and
     * an up at that same spot 600 ms apart: a single-point stroke.
     */
    private static void stroke(EditSkyActivity a, float x, float y) {
        float[] p = {x, y};
        a.imageEditSky.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        a.imageEditSky.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        a.imageEditSky.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    /** A tap; ButterKnife's debouncing takes clicks again once the main looper has run. */
    private static void click(EditSkyActivity a, int id) {
        a.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eraseUndoAndConfirmWriteTheMaskTheSkyScreenReads() throws Exception {
        // A project without a SKY mask (segmentation found none): the sky screen opens the editor.
        Intent skyIntent = new Intent(RuntimeEnvironment.getApplication(), SkyActivity.class).putExtra("PROJETO_ID", SkyListTest.storedProject("sky.png", false));
        SkyActivity sky = Robolectric.buildActivity(SkyActivity.class, skyIntent).setup().get();
        Intent intent = null;
        // The editor is not started during setup, so the loop polls up to 100 times, 20 ms apart,
        // which is about two seconds. If no start is seen, intent stays null and the next line
        // throws.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            intent = Shadows.shadowOf(sky).getNextStartedActivity();
        }
        assertEquals(EditSkyActivity.class.getName(), intent.getComponent().getClassName());
        EditSkyActivity a = Robolectric.buildActivity(EditSkyActivity.class, intent).setup().get();
        // The editor view needs a laid-out size before its image matrix can map the stroke points.
        a.imageEditSky.layout(0, 0, 300, 200);

        // The brush paints 150,100, and the erase stroke at the same point clears it again.
        stroke(a, 150, 100);
        assertTrue(Color.alpha(a.imageEditSky.getDraw().getPixel(150, 100)) > 0);
        click(a, R.id.btEraseSky);
        stroke(a, 150, 100);
        assertEquals(0, Color.alpha(a.imageEditSky.getDraw().getPixel(150, 100)));
        // Undo takes back only the erase, so the painted pixel is what confirm writes.
        click(a, R.id.btUndo);
        click(a, R.id.containerBtConfirm);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());

        // The started intent is handed back with RESULT_OK. The sky screen must then load a mask
        // that is painted at 150,100 and clear at 50,50, and it must set up its segmentation and
        // adapter.
        Shadows.shadowOf(sky).receiveResult(intent, Activity.RESULT_OK, null);
        assertNotNull(sky.skyBitmap);
        assertTrue(Color.alpha(sky.skyBitmap.getPixel(150, 100)) > 0);
        assertEquals(0, Color.alpha(sky.skyBitmap.getPixel(50, 50)));
        assertNotNull(sky.segmentation);
        assertNotNull(sky.skyAdapter);
    }

    @Test
    public void undoKeepsOnlyTheLastStrokes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSkyActivity.class).putExtra("PROJETO", SkyListTest.storedProject("many.png", false));
        EditSkyActivity a = Robolectric.buildActivity(EditSkyActivity.class, intent).setup().get();
        a.imageEditSky.layout(0, 0, 300, 200);
        // UNDO_LIMIT + 1 strokes are drawn along y 100, 20 px apart starting at x 20. The stack
        // must still hold exactly UNDO_LIMIT, so the step beyond the cap is not kept.
        for (int i = 0; i <= EditSkyActivity.UNDO_LIMIT; i++) {
            stroke(a, 20 + 20 * i, 100);
        }
        assertEquals(EditSkyActivity.UNDO_LIMIT, a.undoStack.size());
    }
}
