package br.com.eltara.parallax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import br.com.eltara.ParallaxEffectActivity;
import br.com.eltara.ParallaxMapActivity;
import br.com.eltara.free.R;

import com.google.firebase.firestore.FirebaseFirestore;
import com.talranix.eltara.core.beans.Projeto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import parallax.layout.ProjectMode;
import parallax.view.ParallaxManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParallaxEffectTest {

    @After
    public void forgetModel() {
        ParallaxManager.modelFile = null;
    }

    /** Opens the screen on a new project, with the shader on the server and a model file known from before. */
    static ParallaxEffectActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.CYAN);
        File photo = new File(app.getFilesDir(), "px.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseHelper.init(app);
        ContentValues values = new ContentValues();
        values.put("descricao", "px");
        values.put("uri", Uri.fromFile(photo).toString());
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);

        // the depth model was downloaded before, and the shader is on the server
        ParallaxManager.modelFile = new File(app.getFilesDir(), "zoemap.tflite");
        Map<String, Object> shader = new HashMap<>();
        shader.put("vertex", "void main() {}");
        shader.put("fragment", "void main() {}");
        FirebaseFirestore.getInstance().collection("shader").document("3d").set(shader);

        ParallaxEffectActivity screen = Robolectric.buildActivity(ParallaxEffectActivity.class,
                new Intent(app, ParallaxEffectActivity.class).putExtra("PROJETO", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The chosen effect and intensity are what the project row holds after confirm. */
    @Test
    public void confirmSavesEffectAndIntensity() throws Exception {
        ParallaxEffectActivity screen = open();
        long id = screen.project.id;
        screen.findViewById(R.id.btEffectVertLinear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.seekIntensityParallax).getOnSeekBarChangeListener()
                .onProgressChanged(screen.seekIntensityParallax, 70, true);
        screen.findViewById(R.id.containerBtConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Projeto saved = ProjectDao.getProject(DatabaseHelper.getInstance(), id);
        assertEquals(ProjectMode.VerticalLinear.code, saved.layout);
        assertEquals(70, saved.tempo);
    }

    /**
     * With no AI model to be had, the AI button builds no AI layer: it stays off, the loading ends
     * and the screen stays open; a project with no effect and no AI layer opened the map painter.
     */
    @Test
    public void aiToggleWithoutModelBuildsNoAiLayer() throws Exception {
        ParallaxEffectActivity screen = open();
        assertEquals(ParallaxMapActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        screen.btMapAI.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.preferenceStore.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ParallaxManager.modelFile);
        assertFalse(screen.parallaxMapManager.hasAiModel(screen, false));
        assertEquals(Color.WHITE, screen.txtAIBtn.getCurrentTextColor());
        assertFalse(screen.loadingDialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
