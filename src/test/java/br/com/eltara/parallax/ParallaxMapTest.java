/*
 * Tests the parallax map painter on its own. It stores a project with a 160x120 grey photo and
 * opens ParallaxMapActivity with that id. It selects the front layer and paints two strokes
 * through the same callbacks the drawer view uses. It then undoes one stroke, confirms, and
 * decodes the saved front-layer file. stroke() copies the previous bitmap, so each stroke carries
 * the paint before it, just as the drawer hands it over.
 */
package br.com.eltara.parallax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import app.data.dao.DatabaseHelper;
import br.com.eltara.ParallaxMapActivity;
import br.com.eltara.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import parallax.view.ParallaxManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParallaxMapTest {

    /**
     * Set by the test before click() or stroke() is used; both helpers act on it.
     */
    private ParallaxMapActivity screen;

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stroke as the drawer view hands it over when the finger lifts: the layer so far plus a block. */
    private Bitmap stroke(Bitmap before, int left) {
        // A mutable copy leaves the earlier bitmap untouched. The new block covers x left..left+30
        // and y 10..40.
        Bitmap after = before.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(ParallaxManager.Layer.FRONT.color);
        new Canvas(after).drawRect(left, 10, left + 30, 40, paint);
        screen.onDrawStart(left, 10, after);
        screen.onDrawEnd(after);
        shadowOf(Looper.getMainLooper()).idle();
        return after;
    }

    /** Two strokes on the front layer, one undone: confirm commits the layer with the first only. */
    @Test
    public void paintUndoConfirmCommitsTheLayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        File photo = new File(app.getFilesDir(), "map.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseHelper.init(app);
        ContentValues values = new ContentValues();
        values.put("descricao", "map");
        values.put("uri", Uri.fromFile(photo).toString());
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);

        screen = Robolectric.buildActivity(ParallaxMapActivity.class,
                new Intent(app, ParallaxMapActivity.class).putExtra("PROJETO", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.mapThumbFront);
        // The first block sits at x 10..40. The second, painted on top of the first, sits at x
        // 100..130, so its bitmap holds both blocks.
        Bitmap first = stroke(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888), 10);
        stroke(first, 100);
        // Undo drops the second stroke, leaving only the first block on the layer.
        click(R.id.btUndo);
        click(R.id.containerBtConfirm);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File front = screen.mapEditor.layerFile(app, ParallaxManager.Layer.FRONT, false);
        Bitmap saved = BitmapFactory.decodeFile(front.getPath());
        // Pixel (20, 20) lies in the kept block, so it is painted; pixel (110, 20) lies in the
        // undone block, so it is transparent.
        assertNotEquals(0, Color.alpha(saved.getPixel(20, 20)));
        assertEquals(0, Color.alpha(saved.getPixel(110, 20)));
    }
}
