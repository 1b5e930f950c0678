/*
 * Runs ParallaxManager under Robolectric against a fresh 64 by 48 blue project image built before
 * each test. The tests drive layer files only through the manager's own calls. saveLayer writes a
 * layer, moveTempLayer carries it into the project, and layerFile with true or false picks the
 * temp copy or the committed copy to check. The model test reads static state on ParallaxManager
 * (downloading, modelFile), so it drains the main looper before reading what the callbacks
 * captured.
 */
package parallax.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.talranix.eltara.core.beans.Projeto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ParallaxManagerTest {

    private Context context;
    private ParallaxManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the model download logs to Crashlytics, as the app does once started
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
        // The preview test later expects its result at this same 64 by 48 size.
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Projeto project = new Projeto("t", "n", image, null);
        project.id = 7;
        manager = new ParallaxManager(context, project);
    }

    /** A painted layer reaches the project only when committed; a removed one is then deleted there. */
    @Test
    public void commitCopiesPaintedLayerAndDeletesRemovedOne() throws Exception {
        Bitmap mask = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the FRONT layer's own color, so the saved mask is a fully painted
        // layer.
        mask.eraseColor(ParallaxManager.Layer.FRONT.color);
        manager.saveLayer(context, mask, ParallaxManager.Layer.FRONT);
        // saveLayer has only written the temp copy, so the project still reports no layer at this
        // point.
        assertFalse(manager.hasAnyLayer(context));

        manager.moveTempLayer(context, ParallaxManager.Layer.FRONT);
        assertTrue(manager.layerFile(context, ParallaxManager.Layer.FRONT, false).exists());

        // With the temp copy gone, the next commit becomes a removal and takes the project copy
        // with it.
        manager.layerFile(context, ParallaxManager.Layer.FRONT, true).delete();
        manager.moveTempLayer(context, ParallaxManager.Layer.FRONT);
        assertFalse(manager.hasAnyLayer(context));
    }

    /** An AI layer in the project whose temp copy is missing falls back to the drawn layers. */
    @Test
    public void previewWithoutTempAiCopyDrawsTheLayers() throws Exception {
        Bitmap mask = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.GRAY);
        manager.saveLayer(context, mask, ParallaxManager.Layer.AI);
        manager.moveTempLayer(context, ParallaxManager.Layer.AI);
        // Only the temp AI copy is removed; the committed one stays, so the preview must take its
        // fallback path.
        manager.layerFile(context, ParallaxManager.Layer.AI, true).delete();

        Bitmap preview = manager.renderPreview(context, true, 0f, true, false);
        assertTrue(preview.getWidth() == 64 && preview.getHeight() == 48);
    }

    /** With no model to download, the download reports failure and no AI layer is made. */
    @Test
    public void withoutModelNoAiLayerIsGenerated() throws Exception {
        // One-element arrays let the lambdas store the task they receive, because a lambda may
        // capture only effectively final locals.
        final Task<?>[] download = new Task<?>[1];
        ParallaxManager.downloadModel(false, task -> download[0] = task);
        final Task<?>[] latest = new Task<?>[1];
        ParallaxManager.loadLastModel(task -> latest[0] = task);
        // Runs everything pending on the main looper, so callbacks delivered there have fired
        // before the asserts read the arrays.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(download[0].isSuccessful());
        assertFalse(ParallaxManager.downloading);
        // loadLastModel still answers with a task even though no download succeeded.
        assertTrue(latest[0] != null);
        assertNull(ParallaxManager.modelFile);

        // modelFile is still null here, so generating must leave no AI layer for either check
        // below.
        manager.generateImage(context, 1.0F);
        assertFalse(manager.hasAiModel(context, true));
        File ai = manager.layerFile(context, ParallaxManager.Layer.AI, true);
        assertFalse(ai.exists());
    }
}
