package br.com.eltara.sky;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;
import app.segment.transact.SegmentResult;

import br.com.eltara.SkyActivity;
import br.com.eltara.models.SkyDTO;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The sky screen lists the active skies of Firestore `sky` by plan, after the "none" slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyListTest {

    static long projectWithSkyMask() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skylist.png");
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
        values.put("segmentationProcessed", 1);
        if (DatabaseHelper.getInstance() == null) {
            DatabaseHelper.init(RuntimeEnvironment.getApplication());
        }
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
        Bitmap mask = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        new SegmentationRenderer(RuntimeEnvironment.getApplication(), ProjectDao.getProject(DatabaseHelper.getInstance(), id))
                .saveMask(new SegmentResult(mask, null, SegmentLabel.SKY));
        return id;
    }

    private static void sky(CollectionReference skies, String code, int plan, boolean active) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("code", code);
        doc.put("name", code);
        doc.put("plan", plan);
        doc.put("active", active);
        doc.put("linkMain", "file:///none/" + code + ".mp4");
        doc.put("linkThumb", "file:///none/" + code + ".jpg");
        skies.document(code).set(doc);
    }

    @Test
    public void listsActiveSkiesByPlan() throws Exception {
        CollectionReference skies = FirebaseFirestore.getInstance().collection("sky");
        sky(skies, "clouds", 2, true);
        sky(skies, "hidden", 0, false);
        sky(skies, "sunset", 0, true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyActivity.class)
                .putExtra("PROJETO_ID", projectWithSkyMask());
        SkyActivity activity = Robolectric.buildActivity(SkyActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && (activity.skyAdapter == null || activity.skyAdapter.getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertEquals(3, activity.skyAdapter.getItemCount());
        assertEquals("sunset", ((SkyDTO) activity.skyAdapter.getSnapshot(0)).getCode());
        assertEquals("clouds", ((SkyDTO) activity.skyAdapter.getSnapshot(1)).getCode());
    }
}
