/*
 * Robolectric tests that drive the overlay editor activity against a real database. The helpers
 * write solid-colour PNGs into the app's files directory, insert a project, an overlay and one
 * placement of it, and then open the editor with the project and placement ids, just as a real
 * launch would. Each test taps views through click, which idles the main looper after every tap.
 * It then checks the rows read back by raw SQL, the state of the views, or bitmap pixels. Native
 * graphics mode makes the bitmaps hold real pixels that the assertions can read. One test works on
 * the history manager alone, with no activity.
 */
package br.com.eltara.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.billing.HistoryManager;
import app.data.dao.DatabaseHelper;

import br.com.eltara.OverlayEditionActivity;
import br.com.eltara.componentes.quatanix.SaturationPicker;
import br.com.eltara.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The overlay editor: an animation chosen and confirmed is stored and moves the sticker; an erase stroke is undone and redone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayEditionTest {

    /**
     * Writes a w by h PNG of one solid colour into the app's files directory and returns the file.
     * A later call with the same name overwrites the earlier file.
     */
    static File png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A stored project on a 300x200 blue photo; returns its id. */
    static long projectRow() throws Exception {
        // init has to run before getInstance is used below and in every caller of this method.
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        ContentValues project = new ContentValues();
        project.put("descricao", "Overlays");
        // The photo is stored as a file uri string that points at the PNG just written.
        project.put("uri", Uri.fromFile(png("photo.png", 300, 200, Color.BLUE)).toString());
        project.put("resolucao", 300);
        project.put("tempo", 5000);
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, project);
    }

    /** A project photo with one image overlay placed on it; opens the editor as OverlayActivity does. */
    static OverlayEditionActivity openEditor() throws Exception {
        long projectId = projectRow();
        Uri art = Uri.fromFile(png("star.png", 100, 100, Color.YELLOW));
        ContentValues overlay = new ContentValues();
        overlay.put("tipo_overlay", 1);
        overlay.put("codigo", "star");
        overlay.put("titulo", "Star");
        overlay.put("uriCapa", art.toString());
        overlay.put("uriOverlay", art.toString());
        // The overlay's width and height match the 100 by 100 star PNG that serves as both its
        // cover and its art.
        overlay.put("width", 100f);
        overlay.put("height", 100f);
        long overlayId = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_overlay", null, overlay);
        ContentValues placement = new ContentValues();
        placement.put("id_projeto", projectId);
        placement.put("id_overlay", overlayId);
        // The placement sits at 150,100, the centre of the 300 by 200 photo, at its natural size.
        // Its speed of 4 is the value the reset test expects to read back.
        placement.put("x", 150f);
        placement.put("y", 100f);
        placement.put("newWidth", 100f);
        placement.put("newHeight", 100f);
        placement.put("alpha", 1f);
        placement.put("speed", 4f);
        placement.put("colorIntensity", 1f);
        long placementId = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_overlay_projeto", null, placement);
        // Both ids go in as long extras. The unknown-placement test reuses this shape with an id
        // that has no row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayEditionActivity.class)
                .putExtra("id_projeto", projectId).putExtra("id_overlay_projeto", placementId);
        // setup takes the activity through create, start and resume. Idling then runs any tasks
        // those steps queued on the main looper.
        OverlayEditionActivity a = Robolectric.buildActivity(OverlayEditionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** ButterKnife's click listeners take one click per main-loop turn. */
    static void click(OverlayEditionActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the tap lets the next click through and runs any work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the translation entries of the sticker's 3 by 3 matrix and returns them as {x, y}. The
     * shake test uses it to tell whether the sticker moved between two moments.
     */
    static float[] stickerOffset(OverlayEditionActivity a) {
        float[] values = new float[9];
        a.overlayView.getStickerMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void aConfirmedShakeIsStoredAndMovesTheSticker() throws Exception {
        OverlayEditionActivity a = openEditor();
        click(a, R.id.btAnimation);
        click(a, R.id.thumb_shake_effect);
        // After each setProgress, the listener callback is called by hand with fromUser true, so
        // the activity handles the change as if the user made it.
        a.seekBarAnimateSpeed.setProgress(3);
        a.onProgressChanged(a.seekBarAnimateSpeed, 3, true);
        a.seekBarAnimateIntensity.setProgress(60);
        a.onProgressChanged(a.seekBarAnimateIntensity, 60, true);
        click(a, R.id.confirm_edit_overlay);

        // Exactly one motion row must exist for the placement, and it must hold type SHAKE,
        // intensity 60 and speed 3 from the seek bars above.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT motion_type, intensity, speed FROM tb_overlay_proj_motion WHERE id_overlay_projeto = ?",
                new String[]{String.valueOf(a.overlayProjeto.id)})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("SHAKE", c.getString(0));
            assertEquals(60, c.getInt(1));
            assertEquals(3, c.getInt(2));
        }
        assertEquals(1, a.overlayProjeto.motionEffects.size());
        // Confirming also adds the effect to the in-memory placement, enables the original button
        // and hides the panel flipper.
        assertTrue(a.btnOriginal.isEnabled());
        assertEquals(View.GONE, a.viewFlipperPanels.getVisibility());

        // the sticker shakes while its frames play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        // Two samples taken 130 ms apart must differ on at least one axis, because a shake may
        // move along x, along y, or both.
        float[] first = stickerOffset(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));
        float[] second = stickerOffset(a);
        assertTrue(first[0] != second[0] || first[1] != second[1]);
    }

    /** A sticker out of edit mode keeps its place, size and turn while its frames play. */
    @Test
    public void aStickerOutOfEditKeepsItsTransformWhileItPlays() throws Exception {
        OverlayEditionActivity a = openEditor();
        // Edit mode is switched off first. The test then sets centre x 40, scale 0.5 and rotation
        // 45, plays for 300 ms, and expects all three values back within 0.001.
        a.overlayView.setInEdit(false);
        a.overlayView.setTransform(40f, 30f, 0.5f, 45f);
        a.overlayView.startAnimation(1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(40f, a.overlayView.xCenter, 0.001f);
        assertEquals(0.5f, a.overlayView.getCurrentScale(), 0.001f);
        assertEquals(45f, a.overlayView.getCurrentRotation(), 0.001f);
    }

    @Test
    public void aColourSetAgainAfterADragShowsInThePalette() throws Exception {
        OverlayEditionActivity a = openEditor();
        SaturationPicker box = a.quataNix.saturationPicker;
        // The picker is measured and laid out at 224 by 224 by hand, so the touch coordinates
        // below fall inside its area.
        box.measure(View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 224, 224);
        a.quataNix.setColor(Color.RED);
        long t = SystemClock.uptimeMillis();
        // Pure red starts at full saturation, and a touch down at 30,200 must pull it below 0.5.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 200, 0));
        assertTrue(box.saturation < 0.5f);
        // Setting the same red again must lift saturation back above 0.9. The picker must not keep
        // the dragged value just because the colour passed in did not change.
        a.quataNix.setColor(Color.RED);
        assertTrue(box.saturation > 0.9f);
    }

    @Test
    public void anEraseStrokeIsUndoneAndRedoneThenStoredAsTheMask() throws Exception {
        OverlayEditionActivity a = openEditor();
        click(a, R.id.btErase);
        assertEquals(View.VISIBLE, a.overlayEditorView.getVisibility());
        // Laying the view out at 300 by 200 gives it a size, which its image matrix depends on.
        a.overlayEditorView.layout(0, 0, 300, 200);

        float[] p = {150, 100};
        // The photo point 150,100 is mapped to view coordinates through the image matrix. The
        // touch then lands on that photo pixel whatever scaling the view applies.
        a.overlayEditorView.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        a.overlayEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        a.overlayEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // A single down and up at one point must paint that mask pixel and leave one step that can
        // be undone.
        assertTrue(Color.alpha(a.overlayEditorView.getMask().getPixel(150, 100)) > 0);
        assertTrue(a.undoRedoHistory.canUndo());

        // Undo clears the pixel and leaves nothing more to undo. Redo then paints it back.
        shadowOf(a).clickMenuItem(R.id.action_undo);
        assertEquals(0, Color.alpha(a.overlayEditorView.getMask().getPixel(150, 100)));
        assertFalse(a.undoRedoHistory.canUndo());
        shadowOf(a).clickMenuItem(R.id.action_redo);
        assertTrue(Color.alpha(a.overlayEditorView.getMask().getPixel(150, 100)) > 0);

        // Confirming saves the mask to a file whose uri goes into maskPath. The decoded file keeps
        // the stroke at 150,100 and stays transparent at 10,10, far from it.
        click(a, R.id.confirm_edit_overlay);
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT maskPath FROM tb_overlay_projeto WHERE id_overlay_projeto = ?",
                new String[]{String.valueOf(a.overlayProjeto.id)})) {
            c.moveToFirst();
            assertNotNull(c.getString(0));
            Bitmap stored = BitmapFactory.decodeFile(Uri.parse(c.getString(0)).getPath());
            assertTrue(Color.alpha(stored.getPixel(150, 100)) > 0);
            assertEquals(0, Color.alpha(stored.getPixel(10, 10)));
        }
        assertEquals(View.GONE, a.overlayEditorView.getVisibility());
    }

    @Test
    public void undoPastTheHistoryLimitRestoresTheMaskOfThatStep() throws Exception {
        // This builds the history manager directly from the application context and the name
        // OverlayEdit.
        HistoryManager history = new HistoryManager(RuntimeEnvironment.getApplication(), "OverlayEdit");
        // one more mask than the limit of 30 steps, then one more again
        for (int i = 0; i < 32; i++) {
            Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            mask.eraseColor(Color.rgb(i, 0, 0));
            history.pushImages(mask, mask, true);
        }
        // The first undo must return the mask of step 31 and the next one step 30. Each undo gives
        // back its own step's mask even after older steps have gone past the limit.
        assertEquals(31, Color.red(history.undo().get(0).loadBitmap().getPixel(0, 0)));
        assertEquals(30, Color.red(history.undo().get(0).loadBitmap().getPixel(0, 0)));
    }

    @Test
    public void restoreToOriginalStoresTheDefaultSpeed() throws Exception {
        OverlayEditionActivity a = openEditor();
        // Speed 7 is set and confirmed first, so the stored speed differs from the inserted 4
        // before the reset.
        click(a, R.id.btVelocity);
        a.seekBarVelocity.setProgress(7);
        a.onProgressChanged(a.seekBarVelocity, 7, true);
        click(a, R.id.confirm_edit_overlay);
        click(a, R.id.btOriginal);
        // The original button opens a dialog, and the reset only happens once its confirm button
        // is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT speed FROM tb_overlay_projeto WHERE id_overlay_projeto = ?",
                new String[]{String.valueOf(a.overlayProjeto.id)})) {
            c.moveToFirst();
            // The reset must store 4, the speed the placement was inserted with, not the confirmed
            // 7.
            assertEquals(4f, c.getFloat(0), 0f);
        }
    }

    @Test
    public void anUnknownPlacementClosesTheEditorWithoutACrash() throws Exception {
        // A project exists, but id 987654 matches no placement row.
        long projectId = projectRow();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayEditionActivity.class)
                .putExtra("id_projeto", projectId).putExtra("id_overlay_projeto", 987654L);
        // Android destroys an activity that finishes in onCreate without starting it.
        ActivityController<OverlayEditionActivity> controller =
                Robolectric.buildActivity(OverlayEditionActivity.class, intent).create();
        // Only create is driven. The activity must already be finishing, and destroy then ends its
        // lifecycle in the controller.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
