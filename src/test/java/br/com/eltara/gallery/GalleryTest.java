/*
 * Robolectric tests that drive the project gallery activity end to end. openGallery sets up the
 * shared state and builds the activity: a signed-in session, two local rows in tb_projeto and two
 * Firestore project documents. Each test then reads the adapter's items or binds rows through
 * holder and clicks their controls. idle pumps the main looper so that listeners, dialogs and
 * Firestore callbacks finish before any assertion. editText finds the input field inside the
 * rename dialog.
 */
package br.com.eltara.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.firebase.FirebaseInit;
import app.firebase.FirestoreRepository;
import app.firebase.GalleryLoadListener;

import br.com.eltara.GaleriaActivity;
import br.com.eltara.adapters.GaleriaProjetosAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.ProjetoDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The project gallery: local and cloud listing, open, rename, delete and upload of a project. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Advances the paused main looper by 100 ms twenty times, sleeping 10 ms each round.
     * Main-thread work gets 2 s of looper time, and callbacks posted from background threads get
     * about 200 ms of real time to arrive.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Writes a 40x30 PNG named after the description into the files directory, then inserts a
     * tb_projeto row that points to it. The return value is SQLiteDatabase.insert's row id, which
     * is -1 on failure. DatabaseHelper.init must have run before this is called.
     */
    static long localProject(String uid, String description) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), description + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("descricao", description);
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("resolucao", 40);
        values.put("tempo", 5000);
        values.put("user_uid", uid);
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

    GaleriaActivity gallery;
    /**
     * Row ids of the two local projects. newer is inserted second, and the tests expect it to be
     * listed first.
     */
    long older, newer;

    /** A signed-in user with two local projects and one cloud project (plus a cloud copy of a local one). */
    void openGallery() throws Exception {
        // The database must exist before localProject inserts rows. Creating an account also signs
        // the user in, and the nanoTime suffix keeps the email unused on every run. The idle lets
        // the sign-in finish before Session reads the user id.
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner" + System.nanoTime() + "@example.com", "secret1");
        idle();
        AuthManager.instance.session = new AuthManager.Session();
        String uid = AuthManager.instance.session.getUserId();
        AuthManager.instance.user = new UserFirestoreDTO("Owner", "owner@example.com");
        AuthManager.instance.user.setUid(uid);
        older = localProject(uid, "OLDER");
        newer = localProject(uid, "NEWER");
        Map<String, Object> cloud = new HashMap<>();
        cloud.put("projectId", 900);
        cloud.put("description", "CLOUD");
        // The cloud-only project has id 900, which no local row has, so it becomes the third list
        // entry.
        FirestoreRepository.getInstance().userDocument().collection("projects").document("900").set(cloud);
        Map<String, Object> copy = new HashMap<>();
        // This cloud copy is stored under OLDER's own id. The three-item list then shows it merged
        // with the local row rather than listed twice.
        copy.put("projectId", (int) older);
        copy.put("description", "OLDER");
        FirestoreRepository.getInstance().userDocument().collection("projects").document(String.valueOf(older)).set(copy);
        idle();
        // setup() runs create, start and resume. The idle that follows lets the local and cloud
        // loads deliver their results before tests read galleryAdapter.
        gallery = Robolectric.buildActivity(GaleriaActivity.class).setup().get();
        idle();
    }

    /**
     * Creates and binds a view holder for one position directly through the adapter. This is
     * independent of what the RecyclerView has laid out, so a click reaches that row's listeners.
     */
    GaleriaProjetosAdapter.GaleriaViewHolder holder(int position) {
        GaleriaProjetosAdapter adapter = gallery.galleryAdapter;
        GaleriaProjetosAdapter.GaleriaViewHolder h = (GaleriaProjetosAdapter.GaleriaViewHolder)
                adapter.onCreateViewHolder(new FrameLayout(gallery), adapter.getItemViewType(position));
        adapter.onBindViewHolder(h, position);
        return h;
    }

    /**
     * Depth-first search of a view tree that returns the first EditText found, or null when there
     * is none.
     */
    static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsLocalProjectsNewestFirstThenCloudOnlyOnesAndOpensTheChosenOne() throws Exception {
        openGallery();
        List<Object> items = gallery.galleryAdapter.items;
        assertEquals(3, items.size());
        assertEquals("NEWER", ((ProjetoDTO) items.get(0)).description);
        assertEquals("OLDER", ((ProjetoDTO) items.get(1)).description);
        assertEquals("CLOUD", ((ProjetoDTO) items.get(2)).description);
        // a row shows its title, remove and cloud buttons whole on the screen
        for (int id : new int[]{R.id.galeriaItemText, R.id.galeriaItemRemoveButton, R.id.btcloud}) {
            // Checks the first laid-out row. The control counts as whole only when
            // getGlobalVisibleRect returns true and the visible height equals its full, non-zero
            // height, so a clipped control fails.
            View control = gallery.galleryRecycler.getChildAt(0).findViewById(id);
            Rect shown = new Rect();
            assertTrue(control.getGlobalVisibleRect(shown) && shown.height() == control.getHeight() && shown.height() > 0);
        }

        holder(0).itemView.findViewById(R.id.galeriaItemView).performClick();
        idle();
        assertTrue(gallery.isFinishing());
        // -1 is Activity.RESULT_OK. The result intent must carry the chosen row's id under
        // idProjeto.
        assertEquals(-1, shadowOf(gallery).getResultCode());
        assertEquals(newer, shadowOf(gallery).getResultIntent().getLongExtra("idProjeto", 0));
    }

    @Test
    public void aFailedCloudQueryStillListsTheLocalProjects() throws Exception {
        openGallery();
        // Clearing projectDtos and nulling the adapter makes the listener build a fresh adapter.
        // items then holds only what the failure path adds.
        gallery.projectDtos.clear();
        gallery.galleryAdapter = null;
        // Calls onComplete directly with a failed Task, which runs the error branch without any
        // network. The two local projects must still be listed, newest first.
        new GalleryLoadListener(FirebaseInit.instance, gallery).onComplete(Tasks.forException(new Exception("offline")));
        List<Object> items = gallery.galleryAdapter.items;
        assertEquals(2, items.size());
        assertEquals("NEWER", ((ProjetoDTO) items.get(0)).description);
        assertEquals("OLDER", ((ProjetoDTO) items.get(1)).description);
    }

    @Test
    public void anUploadThatFailsIsReported() throws Exception {
        openGallery();
        // With NEWER's image removed, uploading row 0 has to fail and show the generic_exception
        // toast.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "NEWER.png").delete();
        holder(0).itemView.findViewById(R.id.btcloud).performClick();
        idle();
        assertEquals(gallery.getString(R.string.generic_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameDeleteAndUploadARow() throws Exception {
        openGallery();
        // Row 1 is OLDER. Its bound holder is kept so the title change can be read from it after
        // the rename.
        GaleriaProjetosAdapter.GaleriaViewHolder row = holder(1);
        row.itemView.findViewById(R.id.galeriaItemText).performClick();
        idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = editText(rename.getWindow().getDecorView());
        assertEquals("OLDER", field.getText().toString());
        field.setText("RENAMED");
        // The rename dialog confirms through its neutral button. The new name must reach both the
        // row's title and the database record.
        rename.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("RENAMED", row.tituloTextView.getText().toString());
        assertEquals("RENAMED", ProjectDao.getProject(DatabaseHelper.getInstance(), older).name);

        holder(0).itemView.findViewById(R.id.btcloud).performClick();
        idle();
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        // Reads NEWER's document back, keyed by its local id. get() completes asynchronously, so
        // the snapshot is captured in a one-slot array and the looper is idled.
        FirestoreRepository.getInstance().userDocument().collection("projects").document(String.valueOf(newer)).get()
                .addOnCompleteListener(t -> doc[0] = t.getResult());
        idle();
        assertEquals("NEWER", doc[0].get("descricao"));
        assertEquals("NEWER", doc[0].toObject(ProjetoDTO.class).description);
        assertEquals((int) newer, doc[0].toObject(ProjetoDTO.class).projectId);
        // The stored link is the Storage stand-in's, and the uploaded image is served there.
        assertEquals(200, ((HttpURLConnection) new URL((String) doc[0].get("uri")).openConnection()).getResponseCode());

        // The image path is captured before the delete, because removing the row must also delete
        // this file.
        File image = new File(row.projeto.imageUri.getPath());
        row.itemView.findViewById(R.id.galeriaItemRemoveButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(image.exists());
        assertEquals(null, ProjectDao.getProject(DatabaseHelper.getInstance(), older));
        assertEquals(2, gallery.galleryAdapter.getItemCount());
    }
}
