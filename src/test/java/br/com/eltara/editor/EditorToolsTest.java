/*
 * Drives the editor activity under Robolectric with native graphics, always on a project that was
 * stored and named as the last project before the activity is built. Each test clicks tool buttons
 * and then drags, using preview-bitmap coordinates that drag converts into touch events on the
 * editor view. It then checks the in-memory project, the preview mesh and the rows PointDao reads
 * back, so an edit is proven both shown and stored. DisplayPrefs.maskColor is static and outlives
 * a test, so the mask test resets it in a finally block.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.data.dao.PointDao;
import app.media.DisplayPrefs;
import app.preview.MeshRenderer;

import br.com.eltara.JavaActivity;
import br.com.eltara.SetupActivity;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Ponto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The editor's tools on a project: an arrow drawn with the motion tool moves the preview frame's
 * pixels and is stored; the select tool and the delete button remove it again, and the undo and
 * redo buttons take such edits back and make them again. A mask colour chosen in the settings
 * (the editor's settings button) draws the next mask stroke. On a 411x891 dp
 * screen the open panels and the tool row stay on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    /**
     * The id is committed before buildActivity so it is already in the preferences when setup()
     * creates the activity. The project is not ready as soon as setup() returns, so the helper
     * idles until isProjectReady before any tool is used.
     */
    private static JavaActivity editorOnStoredProject() throws Exception {
        long id = EditorTestSupport.storedProject(EditorTestSupport.photo("tools.png"));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", id).commit();
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();
        EditorTestSupport.idleUntil(editor::isProjectReady);
        return editor;
    }

    /** Drags on the editor through preview-bitmap points given as x, y pairs. */
    private static void drag(JavaActivity editor, float... xy) {
        // mapPoints writes its result into the array it is given, so the copy keeps the caller's
        // varargs array in bitmap coordinates.
        float[] points = xy.clone();
        // The image matrix takes bitmap pixels to view coordinates, where touch events land, so
        // the tests do not depend on how the view scales or centres the photo.
        editor.editorView.getImageMatrix().mapPoints(points);
        View view = editor.editorView;
        long t = SystemClock.uptimeMillis();
        int n = points.length;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        // Pairs after the first become MOVE events, and their times step by 50 ms per array index.
        // For three points (n = 6), the moves come at t+100 and t+200 and the UP at t+300. A
        // single pair gives only DOWN and UP at one spot, which acts as a tap.
        for (int i = 2; i < n; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        // The UP lands on the last pair, so the stroke ends where the caller's last point is.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * n, MotionEvent.ACTION_UP, points[n - 2], points[n - 1], 0));
    }

    @Test
    public void motionArrowMovesThePreviewFrame() throws Exception {
        JavaActivity editor = editorOnStoredProject();
        editor.findViewById(R.id.btMovimento).performClick();
        // The photo is red left of its middle and blue right of it; the arrow points right.
        int midX = editor.preview.bitmap.getWidth() / 2;
        int midY = editor.preview.bitmap.getHeight() / 2;
        // The arrow starts exactly at the bitmap's centre and runs 60 px to the right.
        drag(editor, midX, midY, midX + 60, midY);

        assertEquals(1, editor.projeto.points.size());
        // PointDao sees the arrow at once, so drawing an arrow stores it without any save step.
        assertEquals(1, PointDao.findPoints(editor.dbHelper, editor.projeto.id).size());
        Ponto arrow = editor.preview.mesh.points.get(0);
        assertTrue(arrow.endX > arrow.x);

        // At the loop start the arrow's point sits at the mirror of its end, so the red pixels
        // just left of it show what lies right of it.
        Bitmap frame = MeshRenderer.getInstance().render(editor.preview.mesh, 2000, 15f, 0f);
        // Four pixels left of an arrow that starts at midX lies in the red half, so the unwarped
        // bitmap is red there and the frame must show something else.
        int x = Math.round(arrow.x) - 4;
        int y = Math.round(arrow.y);
        assertNotEquals(editor.preview.bitmap.getPixel(x, y), frame.getPixel(x, y));
    }

    @Test
    public void selectedArrowIsDeleted() throws Exception {
        JavaActivity editor = editorOnStoredProject();
        editor.findViewById(R.id.btMovimento).performClick();
        // Bitmap (100,100) to (160,100) gives a rightward arrow; the later tap at its start point
        // is what the select tool picks it by.
        drag(editor, 100, 100, 160, 100);
        editor.findViewById(R.id.btSelect).performClick();
        drag(editor, 100, 100, 100, 100);
        // Delete must clear the arrow from all three places checked below: the project, the
        // preview mesh and the table.
        editor.findViewById(R.id.btDelete).performClick();

        assertTrue(editor.projeto.points.isEmpty());
        assertTrue(editor.preview.mesh.points.isEmpty());
        assertTrue(PointDao.findPoints(editor.dbHelper, editor.projeto.id).isEmpty());
    }

    @Test
    public void undoAndRedoTakeBackPointEdits() throws Exception {
        JavaActivity editor = editorOnStoredProject();
        View undo = editor.findViewById(R.id.btUndo);
        View redo = editor.findViewById(R.id.btRedo);
        // A freshly opened project has no history, so undo starts disabled.
        assertFalse(undo.isEnabled());
        editor.findViewById(R.id.btMovimento).performClick();
        drag(editor, 100, 100, 160, 100);
        drag(editor, 500, 300, 560, 300);
        editor.findViewById(R.id.btSelect).performClick();
        drag(editor, 100, 100, 100, 100);
        editor.findViewById(R.id.btDelete).performClick();
        assertEquals(1, editor.preview.mesh.points.size());

        assertTrue(undo.isEnabled());
        // Undo is last in, first out. The first undo brings back the deleted arrow (two arrows),
        // and the second removes the arrow drawn at x 500, leaving the one at x 100.
        undo.performClick();
        assertEquals(2, editor.preview.mesh.points.size());
        undo.performClick();
        assertEquals(1, editor.preview.mesh.points.size());
        assertEquals(100f, editor.preview.mesh.points.get(0).x, 0.01f);
        assertTrue(redo.isEnabled());
        // Redo reapplies the edit just undone, the second arrow, so the count returns to 2.
        redo.performClick();
        assertEquals(2, editor.preview.mesh.points.size());

        // A sequence stroke's arrows go back as one.
        editor.findViewById(R.id.btMovSequence).performClick();
        // One three-point stroke with the sequence tool raises the mesh from 2 to 4 arrows, and a
        // single undo must remove both.
        drag(editor, 100, 400, 350, 400, 600, 400);
        assertEquals(4, editor.preview.mesh.points.size());
        undo.performClick();

        // Reopened, the project has the two arrows in tb_ponto, and nothing to undo.
        editor.reloadProject(editor.projeto.id);
        assertEquals(2, editor.preview.mesh.points.size());
        assertFalse(undo.isEnabled());
    }

    @Test
    public void settingsButtonChangesTheMaskColour() throws Exception {
        JavaActivity editor = editorOnStoredProject();
        editor.findViewById(R.id.btSettings).performClick();
        // The settings screen is started for a result, and its intent is used to build the
        // SetupActivity the test drives.
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, opened.intent).setup().get();
        try {
            setup.findViewById(R.id.tool_label_mask).performClick();
            // Idling lets the click's posted work, such as showing the colour dialog, run before
            // the colour is chosen.
            shadowOf(Looper.getMainLooper()).idle();
            // The colour dialog's OK hands its colour to the screen.
            setup.onColorSelected(Color.GREEN);
            setup.finish();
            // The editor gets RESULT_CANCELED with no data, yet the next stroke uses green, so the
            // colour reaches the editor through DisplayPrefs.maskColor rather than through the
            // result.
            shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);

            editor.findViewById(R.id.btMask).performClick();
            // A tap with the mask tool paints at bitmap (100,100), and the pixel is read back from
            // the view's drawable at that same bitmap position.
            drag(editor, 100, 100, 100, 100);
            int shown = ((BitmapDrawable) editor.editorView.getDrawable()).getBitmap().getPixel(100, 100);
            // Over the photo's red, the mask's default red would leave no green.
            assertTrue(Color.green(shown) > 100);
        } finally {
            // Clearing the static colour keeps later tests in the same process on the default mask
            // colour.
            DisplayPrefs.maskColor = null;
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void panelsAndToolRowStayOnScreen() throws Exception {
        JavaActivity editor = editorOnStoredProject();
        View upgrade = editor.findViewById(R.id.upgradeplan_btn_menu);
        // Each pair is a tool button and the option panel that clicking it must open.
        int[][] toolsAndPanels = {{R.id.btMask, R.id.subToolTamMascara}, {R.id.btMovSequence, R.id.subToolTamSequence}};
        for (int[] tool : toolsAndPanels) {
            editor.findViewById(tool[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(editor.findViewById(tool[1]).isShown());
            // The last view of the editor, below the tool row, ends within the screen.
            int[] at = new int[2];
            upgrade.getLocationInWindow(at);
            // Top edge plus height is the view's bottom in window coordinates. It must not pass
            // the decor view's height, or the view would run off the 891 dp screen.
            assertTrue(at[1] + upgrade.getHeight() <= editor.getWindow().getDecorView().getHeight());
        }
    }
}
