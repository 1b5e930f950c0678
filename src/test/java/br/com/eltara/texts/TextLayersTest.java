/*
 * Exercises the photo project's text-layer screen under Robolectric. openTexts writes a 300x200
 * PNG and a project row straight into the database, then reopen starts OverlayTextActivity for
 * that row. typeText plays the editor the screen launched and returns its result, which each test
 * hands back to the screen with receiveResult. rows reads the stored layers back in order. The
 * tests share the projectId and screen fields, so reopen only works after openTexts has set
 * projectId, and every reopen swaps in a new activity.
 */
package br.com.eltara.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.data.dao.DatabaseHelper;
import app.data.dao.TextProjectStore;

import br.com.eltara.OverlayInputTextActivity;
import br.com.eltara.OverlayTextActivity;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.TextoProjeto;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Text layers: add through the text editor, change one, delete one picked in the strip, refuse an empty text. */
@RunWith(RobolectricTestRunner.class)
public class TextLayersTest {

    /**
     * Runs every main-looper task due within the next 500 ms, so posted UI updates and delayed
     * callbacks have finished before anything is asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Row id that SQLite's insert returned in openTexts; every query and intent below filters on
     * it.
     */
    long projectId;
    /**
     * Replaced on each reopen, so a view or item fetched from an older screen belongs to an
     * activity the test no longer drives.
     */
    OverlayTextActivity screen;

    void openTexts() throws Exception {
        // Has to run before the getInstance call below, which uses the helper set up here.
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // These dimensions drive the centring test, whose expected 150 and 100 are half of 300
            // and 200.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("descricao", "Texts");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5000);
        // Android's insert returns the new row id, or -1 if the insert failed, and a -1 would then
        // be passed to the screen as its project.
        projectId = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
        reopen();
    }

    void reopen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayTextActivity.class).putExtra("PROJETO", projectId);
        // setup() takes the screen through create, start, resume and visible, so its views can be
        // clicked as soon as this returns.
        screen = Robolectric.buildActivity(OverlayTextActivity.class, intent).setup().get();
        idle();
    }

    /** Runs the text editor opened by the last started intent with the given text; returns its result. */
    Intent typeText(String text) {
        // Started intents queue up in order, so intents the screen launched for other activities
        // are skipped until the editor's intent turns up.
        Intent editorIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (!OverlayInputTextActivity.class.getName().equals(editorIntent.getComponent().getClassName())) {
            editorIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        }
        OverlayInputTextActivity editor = Robolectric.buildActivity(OverlayInputTextActivity.class, editorIntent).setup().get();
        editor.editText.setText(text);
        editor.findViewById(R.id.bt_confirm_text).performClick();
        // An editor that is still open after confirm has refused the text, and null reports that
        // refusal to the caller.
        if (!editor.isFinishing()) {
            return null;
        }
        // The result is read from the editor's shadow because the editor was never started for
        // result from the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    List<TextoProjeto> rows() {
        // Sorting by ordem makes index 0 the first layer added and index 1 the second.
        return TextProjectStore.getInstance().query("id_projeto=" + projectId, "ordem");
    }

    @Test
    public void addTwoTextsThenChangeOneAndDeleteOne() throws Exception {
        openTexts();
        screen.findViewById(R.id.add_first_text_btn_container).performClick();
        // receiveResult hands the editor's result intent to the screen's result handling, as the
        // system would after the editor closes.
        shadowOf(screen).receiveResult(new Intent(screen, OverlayInputTextActivity.class), Activity.RESULT_OK, typeText("HELLO"));
        screen.findViewById(R.id.add_text_btn).performClick();
        shadowOf(screen).receiveResult(new Intent(screen, OverlayInputTextActivity.class), Activity.RESULT_OK, typeText("WORLD"));
        idle();
        List<TextoProjeto> rows = rows();
        assertEquals(2, rows.size());
        // Each layer's fontUri points to a file on disk, and the checks below require two separate
        // files.
        File first = new File(rows.get(0).fontUri.getPath());
        File second = new File(rows.get(1).fontUri.getPath());
        assertTrue(first.isFile());
        assertTrue(second.isFile());
        assertFalse(first.equals(second));
        // Two stored rows must also appear as two overlay views on the live screen.
        assertEquals(2, screen.overlayHolderView.getListOverlayViews().size());

        // tapping the first text reopens the editor with it; the change is stored in its row
        screen.onOverlayTapped(screen.overlayHolderView.getListOverlayViews().get(0));
        // The tap must have started a new editor, so the returned intent is non-null and holds the
        // edited text.
        Intent changed = typeText("HELLO AGAIN");
        assertNotNull(changed);
        // The tapped overlay is made the current edit before the result arrives, so the result
        // goes to that existing layer; the check below reads the text back from row 0.
        screen.overlayHolderView.setCurrentEdit(screen.overlayHolderView.getListOverlayViews().get(0));
        shadowOf(screen).receiveResult(new Intent(screen, OverlayInputTextActivity.class), Activity.RESULT_OK, changed);
        idle();
        assertEquals("HELLO AGAIN", rows().get(0).text);

        // on the reopened screen a tap on the first text's strip item selects it; the popup deletes it
        reopen();
        // After reopen the strip is rebuilt from the stored rows, so adapter position 0 holds the
        // first layer.
        View item = screen.overlayItensTools.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point (5,5), 50 ms apart, count as a tap on the item.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The tap must make the first sticker the strip's current item, since the delete button
        // acts on that item.
        assertEquals(screen.stickerItems.get(0), screen.overlayItensTools.getItemAtual());
        screen.findViewById(R.id.delete_text_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.delete_btn_popup_overlay).performClick();
        idle();
        assertEquals(1, rows().size());
        assertEquals("WORLD", rows().get(0).text);
        // Deleting the layer also removes its file from disk, not only its row.
        assertFalse(first.exists());
        assertEquals(1, screen.overlayHolderView.getListOverlayViews().size());
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        openTexts();
        screen.findViewById(R.id.add_text_btn).performClick();
        // Three spaces count as empty: the editor stays open, so typeText returns null and no row
        // is written.
        assertEquals(null, typeText("   "));
        assertEquals(0, rows().size());
    }

    @Test
    public void aNewTextIsStoredCentredOnThePhoto() throws Exception {
        openTexts();
        screen.findViewById(R.id.add_first_text_btn_container).performClick();
        shadowOf(screen).receiveResult(new Intent(screen, OverlayInputTextActivity.class), Activity.RESULT_OK, typeText("HELLO"));
        idle();
        TextoProjeto row = rows().get(0);
        // The layer's stored position is the centre of the 300x200 photo: x = 300 / 2 = 150 and y
        // = 200 / 2 = 100, with a tolerance of 0.01.
        assertEquals(150f, row.x, 0.01f);
        assertEquals(100f, row.y, 0.01f);
    }
}
