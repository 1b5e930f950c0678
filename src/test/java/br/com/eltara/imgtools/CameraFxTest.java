/*
 * A Robolectric test that stores a project row pointing at a green PNG and opens CameraFXActivity
 * for that row's id. It then sets the activity's three sliders and confirms. It checks the result
 * code and the single stored motion row. It also checks what ProjectMotionDao.applyMotionEffects
 * computes into a fresh TransformConfig from the reloaded project. DatabaseHelper is a singleton
 * shared by the activity and the DAOs, so init must run before the activity is built and before
 * anything is read back.
 */
package br.com.eltara.imgtools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.ProjectMotionDao;
import app.preview.TransformConfig;
import br.com.eltara.CameraFXActivity;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.ProjectMotionEffect;
import com.talranix.eltara.core.beans.Projeto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFxTest {

    /** Translate-X at intensity 60, speed 2, and a camera 50 steps closer are saved and read back. */
    @Test
    public void confirmSavesMotionThatThePlayerReadsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file must exist on disk because the project row only carries its URI. Its 160x120
        // size is also the size of the TransformConfig built below.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        File photo = new File(app.getFilesDir(), "fx.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseHelper.init(app);
        ContentValues values = new ContentValues();
        values.put("descricao", "fx");
        values.put("uri", Uri.fromFile(photo).toString());
        // Only the description and URI are set. insert returns the new row id, which becomes the
        // id_projeto extra.
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);

        CameraFXActivity fx = Robolectric.buildActivity(CameraFXActivity.class,
                new Intent(app, CameraFXActivity.class).putExtra("id_projeto", id)).setup().get();
        fx.seekbarAnimateIntensity.setProgress(60);
        fx.seekbarAnimateSpeed.setProgress(2);
        fx.seekDistance.setProgress(150);
        fx.findViewById(R.id.bt_confirm).performClick();
        // Draining the main looper runs whatever the confirm click posted, before the result code
        // and the database are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(fx).getResultCode());
        List<ProjectMotionEffect> saved = ProjectMotionDao.getInstance().findByProjectId(id);
        assertEquals(1, saved.size());
        assertEquals("TRANSX", saved.get(0).name);
        Projeto project = ProjectDao.getProject(DatabaseHelper.getInstance(), id);
        // This is the playback side: a config of the photo's size, with the reloaded project's
        // stored motion applied. It must give the zoom, alpha and base scale checked next, within
        // 1e-4 for float rounding.
        TransformConfig played = new TransformConfig(160, 120);
        ProjectMotionDao.applyMotionEffects(played, project);
        assertEquals(0.09f, played.getZoom(), 1e-4f);
        assertEquals(0.5f, played.getAlpha(), 1e-4f);
        assertEquals(0.5f, played.baseScale, 1e-4f);
    }
}
