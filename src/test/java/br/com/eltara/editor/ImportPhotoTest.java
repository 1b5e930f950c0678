/*
 * Walks the editor's new-memory flow: the new-memory button opens NewMemoryOptionsActivity for a
 * result, and the answer chooses gallery or camera. The test then feeds back the picked image and
 * fills in the title dialog that follows. An accepted title yields a project that is loaded,
 * stored through ProjectDao and recorded as the last project, while a rejected title yields
 * nothing. The camera test recreates the activity between starting the camera and delivering its
 * result, so the flow must not depend on fields of the first instance.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.data.dao.ProjectDao;
import app.ui2.Prefs;

import br.com.eltara.JavaActivity;
import br.com.eltara.NewMemoryOptionsActivity;
import br.com.eltara.free.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * New memory from the gallery: the chosen photo, once titled, becomes the editor's project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportPhotoTest {

    /**
     * Searches the view tree depth-first and returns the first EditText it meets, or null when
     * there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, and the first match found in a subtree ends the
            // search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the photo from the gallery and returns the title dialog. */
    private static AlertDialog pickFromGallery(JavaActivity editor, File photo) {
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.btNewMemory).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so the next call returns
        // the intent the editor starts after this one.
        Intent options = shadow.getNextStartedActivityForResult().intent;
        assertEquals(NewMemoryOptionsActivity.class.getName(), options.getComponent().getClassName());
        // NewMemoryOptionsActivity answers 2 for the gallery.
        shadow.receiveResult(options, 2, null);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer carries the test photo as a file Uri in its data, the way a gallery
        // result carries the chosen image.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The editor responds to the picked image by showing the title prompt, which is the most
        // recent dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void photoFromGalleryBecomesProject() throws Exception {
        File photo = EditorTestSupport.photo("beach.png");
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();
        // Nothing is stored or remembered before this launch, so the editor starts without a
        // project.
        assertNull(editor.projeto);

        AlertDialog titleDialog = pickFromGallery(editor, photo);
        findEditText(titleDialog.getWindow().getDecorView()).setText("Beach");
        // The positive button starts the import; the test then waits because the project appears
        // only after further looper work.
        titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorTestSupport.idleUntil(() -> editor.projeto != null);

        assertNotNull(editor.projeto);
        assertEquals(300, editor.projeto.bitmap.getWidth());
        assertEquals(200, editor.projeto.bitmap.getHeight());
        // Stored, and remembered as the project to reopen.
        assertNotNull(ProjectDao.getProject(editor.dbHelper, editor.projeto.id));
        // Prefs.getLastProjectId returning the new id means a later launch would reopen this
        // project.
        assertEquals(editor.projeto.id, Prefs.getLastProjectId(editor));
        // The tools work on it now.
        assertTrue(editor.toolPanel.motionButton.isEnabled());
    }

    @Test
    public void invalidTitleImportsNothing() throws Exception {
        File photo = EditorTestSupport.photo("field.png");
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();

        AlertDialog titleDialog = pickFromGallery(editor, photo);
        // A title containing a slash must be refused.
        findEditText(titleDialog.getWindow().getDecorView()).setText("a/b");
        titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same wait as the success case gives a wrongly accepted import the time to show up,
        // and projeto must still be null afterwards.
        EditorTestSupport.idleUntil(() -> editor.projeto != null);

        assertNull(editor.projeto);
        Dialog loading = editor.loadingDialog;
        // The loading dialog may never have been created, so both null and a dismissed dialog
        // pass.
        assertFalse(loading != null && loading.isShowing());
    }

    /** The editor is recreated while the camera app is in front: the photo it took still becomes the project. */
    @Test
    public void cameraPhotoSurvivesTheEditorBeingRecreated() throws Exception {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<JavaActivity> controller = Robolectric.buildActivity(JavaActivity.class).setup();
        JavaActivity editor = controller.get();
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.btNewMemory).performClick();
        // NewMemoryOptionsActivity answers 1 for the camera.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1, null);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The captured image is placed at camera/camera.jpg in the external cache, the file the
        // editor reads after the camera returns, and overwrites any copy left by an earlier run.
        Files.copy(EditorTestSupport.photo("camera.png").toPath(), new File(editor.getExternalCacheDir(), "camera/camera.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // recreate() destroys the instance and builds a new one, so anything the editor kept only
        // in fields of the old instance is gone.
        JavaActivity recreated = controller.recreate().get();
        // The result is delivered straight to the new instance with null data, so the image can
        // only be found through the file written above.
        recreated.onActivityResult(JavaActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
        AlertDialog titleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(titleDialog.getWindow().getDecorView()).setText("Camera");
        titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorTestSupport.idleUntil(() -> recreated.projeto != null);

        assertNotNull(recreated.projeto);
        assertEquals(300, recreated.projeto.bitmap.getWidth());
    }
}
