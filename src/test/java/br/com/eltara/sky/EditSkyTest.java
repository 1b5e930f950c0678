package br.com.eltara.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;
import app.segment.transact.SegmentResult;

import br.com.eltara.EditSkyActivity;
import br.com.eltara.free.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The sky mask editor: an erase stroke, undo, another erase and confirm, which writes the SKY mask. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSkyTest {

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

    @Test
    public void eraseUndoAndConfirmWriteTheSkyMask() throws Exception {
        long id = storedProject();
        Bitmap full = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        full.eraseColor(Color.WHITE);
        SegmentationRenderer renderer = new SegmentationRenderer(RuntimeEnvironment.getApplication(),
                ProjectDao.getProject(DatabaseHelper.getInstance(), id));
        renderer.saveMask(new SegmentResult(full, null, SegmentLabel.SKY));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSkyActivity.class).putExtra("PROJETO", id);
        EditSkyActivity a = Robolectric.buildActivity(EditSkyActivity.class, intent).setup().get();
        a.imageEditSky.layout(0, 0, 300, 200);

        a.findViewById(R.id.btEraseSky).performClick();
        stroke(a, 150, 100);
        assertEquals(0, Color.alpha(a.imageEditSky.getDraw().getPixel(150, 100)));
        a.findViewById(R.id.btUndo).performClick();
        assertEquals(255, Color.alpha(a.imageEditSky.getDraw().getPixel(150, 100)));

        stroke(a, 50, 50);
        a.findViewById(R.id.containerBtConfirm).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        Bitmap saved = renderer.loadMask(SegmentLabel.SKY);
        assertNotNull(saved);
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(255, Color.alpha(saved.getPixel(150, 100)));
    }
}
