/*
 * End-to-end Robolectric test of the parallax effect, from the editor's button to the exported
 * MP4. It stores a project and marks it as the last one, writes a shader document to Firestore,
 * sets a device id and signs a user in. It then presses the parallax button twice: first with no
 * model file, then with a file that is not a valid model. The painter, launched for a result,
 * takes two painted layers whose result is replayed to the parallax screen. After that the test
 * checks layout, the AI button, the stored effect and intensity, and finally the exported frames
 * through an external ffmpeg.
 */
package br.com.eltara.parallax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import br.com.eltara.JavaActivity;
import br.com.eltara.ParallaxEffectActivity;
import br.com.eltara.ParallaxMapActivity;
import br.com.eltara.SaveActivity;
import br.com.eltara.editor.EditorTestSupport;
import br.com.eltara.free.R;
import br.com.eltara.save.SaveExportTest;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talranix.eltara.core.beans.Projeto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import parallax.layout.ProjectMode;
import parallax.view.ParallaxManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParallaxEffectTest {

    /**
     * Clicks the view and then drains the main looper, so work posted by the click handler has run
     * before the next step.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor's parallax button pressed, and the screen it opens (request 11) started. */
    private static ActivityController<ParallaxEffectActivity> parallaxButton(JavaActivity editor) {
        // The editor only records the launch, so the parallax screen is built here from the
        // captured intent and brought up with setup().
        click(editor, R.id.btParallax);
        Intent opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<ParallaxEffectActivity> controller =
                Robolectric.buildActivity(ParallaxEffectActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A layer picked in the painter and one stroke on it, as its drawer view hands it over: a 100x80 block. */
    private static void paint(ParallaxMapActivity painter, int thumb, ParallaxManager.Layer layer, int left) {
        // Selecting the layer's thumbnail first makes the stroke land on that layer.
        click(painter, thumb);
        Bitmap stroke = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(layer.color);
        // The block spans x left..left+100 and y 0..80 of a 300x200 bitmap. With left 0 for the
        // middle layer and 100 for the front layer, the two blocks sit side by side.
        new Canvas(stroke).drawRect(left, 0, left + 100, 80, paint);
        // The painter is called as the drawer view would call it: start point and bitmap first,
        // then the finished bitmap.
        painter.onDrawStart(left, 0, stroke);
        painter.onDrawEnd(stroke);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the photo's blue right half starts in the row at that fraction of the height of the video's frame at that second. */
    private static int edge(File video, double second, float row) throws Exception {
        File png = new File(video.getParent(), "frame.png");
        // Seeks to the given second and writes one frame to frame.png. -y overwrites the previous
        // frame, and the output is discarded. A zero exit code is asserted, so the test needs
        // ffmpeg at /usr/bin/ffmpeg.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-ss", String.valueOf(second), "-i", video.getPath(),
                "-frames:v", "1", png.getPath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        assertEquals(0, p.waitFor());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        int x = 0, y = (int) (row * frame.getHeight());
        while (x < frame.getWidth() && Color.blue(frame.getPixel(x, y)) < Color.red(frame.getPixel(x, y))) x++;
        return x;
    }

    /**
     * From the launcher, a signed-in user's editor and its parallax button: with no model on the model
     * service the screen shows the app's error and closes; with one it stays open, its painter takes two
     * layers, the AI button (the model cannot be read as one) adds no AI layer, the chosen effect and
     * intensity are stored, and the MP4 export moves the painted part of the photo only.
     */
    @Test
    public void parallaxFromTheEditorButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long id = EditorTestSupport.storedProject(EditorTestSupport.photo("px.png"));
        // commit() stores the project as the last one synchronously, before the editor reads it.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", id).commit();
        Map<String, Object> shader = new HashMap<>();
        shader.put("vertex", "void main() {}");
        shader.put("fragment", "void main() {}");
        // The shader/3d document holds a vertex and a fragment field, each an empty main function.
        FirebaseFirestore.getInstance().collection("shader").document("3d").set(shader);
        // A device has an id; the editor of a signed-in user compares it with the profile's.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        // The sign-in is undone in the finally block so later tests start signed out.
        EditorTestSupport.signIn("paula@example.com");
        try {
            JavaActivity editor = Robolectric.buildActivity(JavaActivity.class, EditorTestSupport.afterSplash()).setup().get();
            // Waits until the editor reports its project ready, since the parallax button depends
            // on it.
            EditorTestSupport.idleUntil(editor::isProjectReady);

            // No model file exists yet, so the screen shows the load-error toast and finishes
            // itself.
            ParallaxEffectActivity failed = parallaxButton(editor).get();
            assertEquals(app.getString(R.string.error_load_content), ShadowToast.getTextOfLatestToast());
            assertTrue(failed.isFinishing());

            File model = new File(app.getFilesDir(), "firebase-ml-models/zoemap.tflite");
            model.getParentFile().mkdirs();
            // The file's presence keeps the next screen open, but its bytes are plain text.
            Files.write(model.toPath(), "not a TF Lite model".getBytes());
            ActivityController<ParallaxEffectActivity> controller = parallaxButton(editor);
            ParallaxEffectActivity screen = controller.get();
            assertFalse(screen.isFinishing());

            // The parallax screen starts the painter for a result, and that intent is used both to
            // build the painter and to route its result back.
            Intent toPainter = shadowOf(screen).getNextStartedActivityForResult().intent;
            ParallaxMapActivity painter = Robolectric.buildActivity(ParallaxMapActivity.class, toPainter).setup().get();
            paint(painter, R.id.mapThumbMiddle, ParallaxManager.Layer.MIDDLE, 0);
            paint(painter, R.id.mapThumbFront, ParallaxManager.Layer.FRONT, 100);
            click(painter, R.id.containerBtConfirm);
            // Pausing, delivering the result and resuming reproduce the lifecycle of returning
            // from another activity. The painter's own result code is passed with null data.
            controller.pause();
            shadowOf(screen).receiveResult(toPainter, shadowOf(painter).getResultCode(), null);
            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
            // Asked for a layout, the preview's region is laid out once: each layout asked for the next one before.
            int[] layouts = {0};
            View.OnLayoutChangeListener count = (v, l, t, r, b, ol, ot, or, ob) -> assertEquals(1, ++layouts[0]);
            screen.glParallaxRegion.addOnLayoutChangeListener(count);
            screen.glParallaxRegion.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.glParallaxRegion.removeOnLayoutChangeListener(count);
            assertEquals(1, layouts[0]);

            click(screen, R.id.btMapAI);
            // The preference store is read here before idling, so the AI button's follow-up work
            // has run when the model check is made.
            screen.preferenceStore.get();
            shadowOf(Looper.getMainLooper()).idle();
            // The invalid model is not reported as an AI model, and the screen still stays open.
            assertFalse(screen.parallaxMapManager.hasAiModel(screen, false));
            assertFalse(screen.isFinishing());

            click(screen, R.id.btEffectHorizLinear);
            // The seek bar's listener is called directly with progress 100 and fromUser true, as
            // if the user had dragged it.
            shadowOf(screen.seekIntensityParallax).getOnSeekBarChangeListener()
                    .onProgressChanged(screen.seekIntensityParallax, 100, true);
            click(screen, R.id.containerBtConfirm);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            Projeto saved = ProjectDao.getProject(DatabaseHelper.getInstance(), id);
            // The chosen effect is stored as its layout code, and the intensity of 100 lands in
            // the project's tempo column.
            assertEquals(ProjectMode.HorizontalLinear.code, saved.layout);
            assertEquals(100, saved.tempo);

            // Exported from the editor: a quarter into the loop the view is right of centre, at three quarters left.
            click(editor, R.id.btSave);
            SaveExportTest.device(app);
            SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            // Exports once and takes the video's content URI from EXTRA_STREAM.
            Uri stream = SaveExportTest.save(save, 1).getParcelableExtra(Intent.EXTRA_STREAM);
            File video = new File(app.getCacheDir(), "export.mp4");
            // The stream is copied to a plain file because ffmpeg needs a path.
            Files.copy(app.getContentResolver().openInputStream(stream), video.toPath());
            // A quarter of frameDuration, divided by 1000 to give the seconds that -ss takes; for
            // example, 4000 gives 1.0.
            double quarter = save.frameDuration / 4000.0;
            // If the frame is 200 high, row 0.2 is y 40, inside the painted 0..80 band, so the
            // edge must move at least 4 pixels. Row 0.9 is y 180, below the band, so its edge must
            // stay within 1 pixel.
            assertTrue(edge(video, quarter, 0.2f) - edge(video, 3 * quarter, 0.2f) >= 4);
            assertEquals(edge(video, quarter, 0.9f), edge(video, 3 * quarter, 0.9f), 1);
        } finally {
            // Signing out in finally keeps a failed assertion from leaving a user signed in for
            // later tests.
            FirebaseAuth.getInstance().signOut();
        }
    }
}
