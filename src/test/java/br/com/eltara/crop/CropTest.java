package br.com.eltara.crop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import app.data.dao.DatabaseHelper;
import br.com.eltara.CropActivity;
import br.com.eltara.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /** A free user confirming a crop gets the paywall, and the screen stays open. */
    @Test
    public void confirmForFreeUserOpensPaywall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        File photo = new File(app.getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseHelper.init(app);
        ContentValues values = new ContentValues();
        values.put("descricao", "crop");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("crop_right", 320);
        values.put("crop_bottom", 240);
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);

        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("PROJETO", id)).setup().get();
        crop.cropTypeNavigation.setSelectedItemId(R.id.save_crop_opt_16_9);
        shadowOf(crop).clickMenuItem(R.id.action_crop_confirm);

        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(crop.isFinishing());
    }
}
