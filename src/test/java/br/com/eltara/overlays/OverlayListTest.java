/*
 * Robolectric tests for the overlay layer screen, the delete popup and the overlay catalogue, all
 * backed by the app's SQLite database. openLayers inserts a project with a photo and one overlay
 * row, and inserts the placement row joining them only when asked. It then launches
 * OverlayActivity on that project. Each test checks that the placement rows, the sticker views and
 * the tool-strip items stay in step as a layer is deleted or added. The projectId field is set by
 * openLayers and read by placements(), so placements() must only run after openLayers.
 */
package br.com.eltara.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import app.data.dao.DatabaseHelper;

import app.billing.AuthManager;
import app.data.dao.OverlayDao;
import app.model2.PlanTier;

import br.com.eltara.OverlayActivity;
import br.com.eltara.OverlayTabActivity;
import br.com.eltara.TutorialActivity;
import br.com.eltara.editor.EditorTestSupport;
import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;
import br.com.eltara.models.UserFirestoreDTO;
import br.com.eltara.views.dialog.DeleteOverlayDialog;
import br.com.eltara.views.dialog.PreviewOverlayDialog;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;

import sticker.v2.BaseStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The layer list: a project's overlay row shows as a sticker with its stored opacity, and the delete popup removes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayListTest {

    /**
     * Writes a solid-colour PNG into the app's files directory and returns it. Reusing a name
     * overwrites the old file, which the video test relies on: it renames each frame away before
     * the next write.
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

    /**
     * Runs every task already queued on the main looper without moving the clock. Clicks and
     * result deliveries post their work there, so each step idles before asserting.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row id of the tb_projeto row inserted by the latest openLayers call; placements() filters on
     * it.
     */
    long projectId;

    /**
     * With placed false the project starts with no layer. The catalogue tests use that case,
     * because the screen then opens the catalogue at once.
     */
    OverlayActivity openLayers(boolean placed) throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        TutorialActivity.setAllTutorialsFlags(RuntimeEnvironment.getApplication(), true);
        ContentValues project = new ContentValues();
        project.put("descricao", "Layers");
        // The 300x200 blue photo's file URI becomes the project's image, and its size bounds where
        // the layer may be drawn.
        project.put("uri", Uri.fromFile(png("photo.png", 300, 200, Color.BLUE)).toString());
        project.put("resolucao", 300);
        project.put("tempo", 5000);
        projectId = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, project);
        // One 100x100 yellow image serves as the overlay's cover, overlay and preview.
        Uri art = Uri.fromFile(png("star.png", 100, 100, Color.YELLOW));
        ContentValues overlay = new ContentValues();
        overlay.put("tipo_overlay", 1);
        overlay.put("codigo", "comet");
        overlay.put("titulo", "Comet");
        overlay.put("uriCapa", art.toString());
        overlay.put("uriOverlay", art.toString());
        overlay.put("uriPreview", art.toString());
        overlay.put("width", 100f);
        overlay.put("height", 100f);
        overlay.put("max_alpha", 1f);
        overlay.put("versao", 1);
        long overlayId = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_overlay", null, overlay);
        ContentValues placement = new ContentValues();
        placement.put("id_projeto", projectId);
        placement.put("id_overlay", overlayId);
        placement.put("x", 150f);
        placement.put("y", 100f);
        placement.put("newWidth", 100f);
        placement.put("newHeight", 100f);
        // Opacity is stored as 0..1, and the sticker reports 0.5 as 127: 0.5 * 255 = 127.5, kept
        // as 127.
        placement.put("alpha", 0.5f);
        placement.put("speed", 4f);
        placement.put("colorIntensity", 1f);
        // Without this row the project has no layer, which triggers the catalogue-first path.
        if (placed) {
            DatabaseHelper.getInstance().getWritableDatabase().insert("tb_overlay_projeto", null, placement);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayActivity.class).putExtra("PROJETO_ID", projectId);
        // setup() drives the activity to resumed; the idle that follows flushes whatever it posted
        // while loading the project.
        OverlayActivity a = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Counts the placement rows for projectId; try-with-resources closes the cursor even when the
     * count is read.
     */
    int placements() {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT id_overlay_projeto FROM tb_overlay_projeto WHERE id_projeto = ?", new String[]{String.valueOf(projectId)})) {
            return c.getCount();
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void anOverlayRowShowsAsAStickerOnThePhotoAndTheDeletePopupRemovesIt() throws Exception {
        OverlayActivity a = openLayers(true);
        // the layer is drawn on the photo: its rectangle lies inside the photo's shown rectangle
        ImageView photo = a.findViewById(R.id.imageProjectBackground);
        // Glide decodes the photo off the main thread
        EditorTestSupport.idleUntil(() -> photo.getDrawable() != null);
        // Moves the looper clock 100 ms so delayed work queued after the drawable arrives also
        // runs before the image matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drawable's bounds mapped through the image matrix give the photo's shown rectangle
        // in ImageView coordinates.
        RectF shown = new RectF(photo.getDrawable().getBounds());
        photo.getImageMatrix().mapRect(shown);
        BaseStickerView sticker = (BaseStickerView) a.overlayHolderView.getListOverlayViews().get(0);
        // Maps the sticker's own coordinates into the photo view. It first applies the sticker's
        // translation in unscaled units, then viewScale, then the holder's offset from the photo
        // view. For example, translation (10, 20) with scale 2 sends the point (0, 0) to (20, 40)
        // before the offset is added.
        Matrix toPhoto = new Matrix();
        toPhoto.setTranslate(sticker.translationX, sticker.translationY);
        toPhoto.postScale(sticker.viewScale, sticker.viewScale);
        toPhoto.postTranslate(a.overlayHolderView.getX() - photo.getX(), a.overlayHolderView.getY() - photo.getY());
        RectF layer = sticker.getRect();
        toPhoto.mapRect(layer);
        // RectF.contains only requires the outer rectangle to be non-empty, so an empty layer
        // rectangle would pass; the width check rules that out.
        assertTrue(layer.width() > 0 && shown.contains(layer));
        // One placement row yields exactly one sticker and one tool-strip item.
        assertEquals(1, a.overlayHolderView.getListOverlayViews().size());
        assertEquals(1, a.overlayItensTools.getmToolItens().size());
        // the stored opacity (0..1) comes back as the sticker's alpha (0..255)
        assertEquals(127, a.overlayHolderView.getListOverlayViews().get(0).getCurrentAlpha());

        // tap the layer in the tool strip to select it, then delete it through the popup
        a.overlayItensTools.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Selecting an item in the strip makes its sticker the current overlay, and the delete
        // button acts on that sticker.
        assertEquals(a.overlayHolderView.getListOverlayViews().get(0), a.overlayHolderView.getCurrentOverlayView());
        a.findViewById(R.id.delete_overlay_btn).performClick();
        idle();
        // The latest dialog shown is the delete confirmation opened by the button.
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.delete_btn_popup_img_overlay).performClick();
        idle();

        // Deleting removes the database row, the sticker and the strip item, and it clears the
        // selection.
        assertEquals(0, placements());
        assertEquals(0, a.overlayHolderView.getListOverlayViews().size());
        assertEquals(0, a.overlayItensTools.getmToolItens().size());
        assertNull(a.overlayHolderView.getCurrentOverlayView());
    }

    @Test
    public void theDeletePopupPlaysAVideoOverlayPastItsFirstFrames() throws Exception {
        // A plain Activity is enough to host the dialog; the layer screen is not needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 10 frames at 25 fps (40 ms each); frame n is painted red n * 20
        Overlay video = Overlay.createVideo(1, false, false, "rain", "Rain", 0, 0, 1f, null, 100, 100, null, null, null, 10, 25, PlanTier.FREE, 1);
        // The frames go into the directory this overlay reads for its main archive content.
        File frames = video.getFile(host, Overlay.FileKind.ZIP_MAIN);
        for (int n = 1; n <= 10; n++) {
            // Frames are named frame_0001 to frame_0010. Frame n has red n * 20, so frame 3 is red
            // 60 and frame 4 is red 80.
            png("frame.png", 20, 20, Color.rgb(n * 20, 0, 0)).renameTo(new File(frames, String.format("frame_%04d.png", n)));
        }
        DeleteOverlayDialog dialog = new DeleteOverlayDialog(host, null);
        dialog.overlayProjeto = OverlayProjeto.create(1, video, 1, 0, 0, 0, 100, 100, 1);
        dialog.loadDefaultImage();
        // 200 ms covers five 40 ms frame periods. The assertion needs red above 60, which only
        // frame 4 or later meets, so the first three frames must have been passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap shown = ((BitmapDrawable) dialog.imageViewOverlay.getDrawable()).getBitmap();
        assertTrue(Color.red(shown.getPixel(0, 0)) > 60);
        // Dismissing the dialog stops it before the test ends.
        dialog.dismiss();
    }

    @Test
    public void anOverlayPickedInTheCatalogueBecomesARowAndASticker() throws Exception {
        OverlayActivity a = openLayers(false);
        // with no layer yet the screen opens the catalogue at once
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(OverlayTabActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries the stored "comet" overlay, the one openLayers inserted, under the
        // OVERLAY extra.
        Intent picked = new Intent().putExtra("OVERLAY", OverlayDao.getInstance().findByCode("comet"));
        // Delivers RESULT_OK to the layer screen as if the catalogue had returned.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, picked);
        idle();

        // Picking the overlay creates the placement row, its sticker and its strip item together.
        assertEquals(1, placements());
        assertEquals(1, a.overlayHolderView.getListOverlayViews().size());
        assertEquals(1, a.overlayItensTools.getmToolItens().size());
    }

    @Test
    public void aStoredOverlayPreviewedInTheCatalogueIsReturnedOnConfirm() throws Exception {
        // Only the database seeding matters here; the layer screen it opens is not used.
        openLayers(false);
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the last-project id is stored before the catalogue is
        // built.
        ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", projectId).commit();
        // Gives AuthManager a blank current user before the catalogue is created.
        AuthManager.instance.user = new UserFirestoreDTO();
        OverlayTabActivity tabs = Robolectric.buildActivity(OverlayTabActivity.class,
                new Intent(ctx, OverlayTabActivity.class)).setup().get();
        // Polls for up to 50 steps of 100 ms, five seconds of looper time, until the device tab
        // exists.
        for (int i = 0; i < 50 && tabs.pagerAdapter.deviceTab == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        Overlay stored = OverlayDao.getInstance().findByCode("comet");
        // The DTO wraps the stored row with the FREE tier, as the device tab would show it.
        tabs.pagerAdapter.deviceTab.openPreview(new OverlayDTO(stored, PlanTier.FREE));
        idle();
        // The catalogue keeps its open preview in a static field, so it is read from the class
        // rather than from the instance.
        PreviewOverlayDialog preview = OverlayTabActivity.previewOverlayDialog;
        preview.findViewById(R.id.confirm_add_overlay).performClick();
        idle();

        // Confirming finishes the catalogue with RESULT_OK and the overlay under OVERLAY, and it
        // clears the static preview field.
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        Overlay returned = shadowOf(tabs).getResultIntent().getParcelableExtra("OVERLAY");
        assertEquals(stored.id, returned.id);
        assertEquals("comet", returned.name);
        assertNull(OverlayTabActivity.previewOverlayDialog);
    }
}
