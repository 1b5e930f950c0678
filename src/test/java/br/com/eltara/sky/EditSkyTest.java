package br.com.eltara.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.data.dao.DatabaseHelper;

import br.com.eltara.EditSkyActivity;
import br.com.eltara.SkyActivity;
import br.com.eltara.free.R;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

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

    /** A click handler that threw in an earlier test (its re-enable post dropped with the looper) leaves
     *  ButterKnife's static debouncing off for the whole JVM: clicks are taken again from here. */
    @Before
    public void takeClicksAgain() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    private static long storedProject() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sky.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("descricao", "Sky");
        values.put("uri", Uri.fromFile(f).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        if (DatabaseHelper.getInstance() == null) {
            DatabaseHelper.init(RuntimeEnvironment.getApplication());
        }
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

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
        Intent skyIntent = new Intent(RuntimeEnvironment.getApplication(), SkyActivity.class).putExtra("PROJETO_ID", storedProject());
        SkyActivity sky = Robolectric.buildActivity(SkyActivity.class, skyIntent).setup().get();
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            intent = Shadows.shadowOf(sky).getNextStartedActivity();
        }
        assertEquals(EditSkyActivity.class.getName(), intent.getComponent().getClassName());
        EditSkyActivity a = Robolectric.buildActivity(EditSkyActivity.class, intent).setup().get();
        a.imageEditSky.layout(0, 0, 300, 200);

        stroke(a, 150, 100);
        assertTrue(Color.alpha(a.imageEditSky.getDraw().getPixel(150, 100)) > 0);
        click(a, R.id.btEraseSky);
        stroke(a, 150, 100);
        assertEquals(0, Color.alpha(a.imageEditSky.getDraw().getPixel(150, 100)));
        click(a, R.id.btUndo);
        click(a, R.id.containerBtConfirm);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());

        Shadows.shadowOf(sky).receiveResult(intent, Activity.RESULT_OK, null);
        assertNotNull(sky.skyBitmap);
        assertTrue(Color.alpha(sky.skyBitmap.getPixel(150, 100)) > 0);
        assertEquals(0, Color.alpha(sky.skyBitmap.getPixel(50, 50)));
        assertNotNull(sky.segmentation);
        assertNotNull(sky.skyAdapter);
    }
}
