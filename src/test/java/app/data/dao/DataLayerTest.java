/*
 * Robolectric tests of the project database layer. Rows are written through the DAO calls or
 * directly into the tables with insert, then read back with ProjectDao.getProject and listProjects
 * and removed with deleteProject. Each test gets its own database because openDatabase clears
 * every DAO's static instance before DatabaseHelper.init. The first test checks that a project's
 * placement, motion, text and segmentation rows and its files go with it, while catalogue rows and
 * another user's project stay. The second test covers audio copied from the device.
 */
package app.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.net.Uri;

import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;
import com.talranix.eltara.core.beans.Sky;
import com.talranix.eltara.core.beans.TextoProjeto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.model2.PlanTier;
import app.preview.TransformConfig;
import parallax.layout.ProjectMode;

// EltaraApplication does not compile yet; the plain Application stands in for it for now.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;
    /**
     * Both fields are set again in openDatabase before each test; insert and count always go
     * through db.
     */
    private DatabaseHelper db;

    @Before
    public void openDatabase() {
        // each test gets a fresh application and database file, so the singletons start over
        DatabaseHelper.instance = null;
        ProjectMotionDao.instance = null; OverlayDao.instance = null; OverlayProjectDao.instance = null;
        OverlayMotionDao.instance = null; TextProjectStore.instance = null; SkyDao.instance = null;
        SegmentationDao.instance = null; AudioRepository.instance = null;
        context = RuntimeEnvironment.getApplication();
        // The order matters: the instance fields are cleared first, then init runs, then
        // getInstance, so db is tied to this test's application context.
        DatabaseHelper.init(context);
        db = DatabaseHelper.getInstance();
    }

    /** The row SaveProjectTask inserts for a new project. */
    private long newProject(String uid, String description, File image) throws Exception {
        // mkdirs is needed because createNewFile throws IOException when the parent directory is
        // missing. The empty file lets the delete test later assert that the project image was
        // removed.
        image.getParentFile().mkdirs();
        image.createNewFile();
        // resolucao and tempo go in as Integers and creation and last_update as Longs. The
        // returned row id, or -1 if the insert failed, is the project id the tests use.
        return insert("tb_projeto", "user_uid", uid, "descricao", description, "uri", Uri.fromFile(image).toString(),
                "resolucao", 1080, "tempo", 5500, "creation", 1000L, "last_update", 1000L);
    }

    /**
     * Takes alternating column names and values. For example, insert("t", "a", 1, "b", 2f) stores
     * a as Integer 1 and b as Float 2.0. Any other value type, such as a Double, falls to the
     * String cast and throws ClassCastException. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1]. A null value reaches the String branch and
     * stores null.
     */
    private long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Long) values.put((String) pairs[i], (Long) v);
            else if (v instanceof Integer) values.put((String) pairs[i], (Integer) v);
            else if (v instanceof Float) values.put((String) pairs[i], (Float) v);
            else values.put((String) pairs[i], (String) v);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, without
        // throwing.
        return db.getWritableDatabase().insert(table, null, values);
    }

    /**
     * A null where counts every row of the table; the delete checks use this only for child tables
     * that this test alone fills.
     */
    private long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where);
    }

    @Test
    public void projectIsSavedWithItsRowsReadBackListedAndDeletedWithThem() throws Exception {
        File image = new File(context.getFilesDir(), "projects/beach.png");
        long id = newProject("u1", "Beach", image);
        // A second user's project gives listProjects something to filter out, and lets the end of
        // the test check that deletion stays within one project.
        newProject("u2", "Other user", new File(context.getFilesDir(), "projects/other.png"));

        // catalogue rows: a sky, a downloaded audio, an image overlay (as the screens store them)
        Sky sky = new Sky(-1, "SKY1", "Blue sky", 640, 360, Uri.parse("file:///sky/cover.png"), null,
                Uri.parse("file:///sky/main.webm"), 60, 30, PlanTier.PRO, 2);
        SkyDao.getInstance().insertSky(sky);
        Audio audio = Audio.createExternal(-1, "AUD1", Uri.parse("file:///a/prev.m4a"), Uri.parse("file:///a/main.m4a"),
                "Waves", "Someone", 30000, 3, PlanTier.FREE);
        AudioRepository.getInstance().insert(audio);
        Overlay overlay = Overlay.createImage(-1, true, false, "OV1", "Birds", 400, 300, 0.8f,
                Uri.parse("file:///o/thumb.png"), Uri.parse("file:///o/preview.png"), Uri.parse("file:///o/main.png"), PlanTier.FREE, 1);
        // overlay.id is read below, after insertOverlay, so the placement row points at whatever
        // id that call left in the object.
        OverlayDao.getInstance().insertOverlay(overlay);

        // the editor screens save the project's settings through ProjectDao.saveProject
        Projeto projeto = ProjectDao.getProject(db, id);
        // The fields are changed on the object getProject returned, then written back in a single
        // saveProject call that is expected to return 1.
        projeto.sky = sky;
        projeto.flags = 0xFF3366CC;
        projeto.rotation = 70;
        projeto.setAudio(audio);
        projeto.setTiming(2000, 9000);
        projeto.layout = ProjectMode.Circular.code;
        projeto.tempo = 40;
        projeto.zoom = 0.5f;
        assertEquals(1, ProjectDao.saveProject(db, projeto));

        // placement, its motion, the camera motion and a text, with the values OverlayActivity,
        // OverlayEditionActivity, CameraFXActivity and OverlayTextActivity insert
        long placement = insert("tb_overlay_projeto", "id_projeto", id, "id_overlay", overlay.id, "x", 100f, "y", 50f,
                "rotacao", 30f, "newWidth", 200f, "newHeight", 150f, "alpha", 0.5f, "speed", 6f, "color", 0,
                "colorIntensity", 1f, "hFlip", 1, "vFlip", 0, "ordem", 0);
        insert("tb_overlay_proj_motion", "id_overlay_projeto", placement, "motion_type", "SHAKE", "intensity", 40, "speed", 2);
        insert("tb_proj_motion", "id_projeto", id, "motion_type", "TRANSX", "intensity", 50, "speed", 4);
        File textImage = new File(context.getCacheDir(), "TextoProjeto/texto0.png");
        textImage.getParentFile().mkdirs();
        textImage.createNewFile();
        insert("tb_texto_projeto", "id_projeto", id, "x", 10f, "y", 20f, "rotacao", 0f, "newWidth", 300f, "newHeight", 80f,
                "alpha", 1f, "texto", "Olá", "tamanhoTexto", 24, "fonte", "Roboto", "corTexto", "#FFFFFF",
                "corFundo", "#000000", "uriImagem", Uri.fromFile(textImage).toString(), "ordem", 0);
        SegmentationDao.getInstance().insertSegmentation(new SegmentacaoProjeto(-1, id, "SKY",
                Uri.parse("file:///seg/SKY.png"), new Rect(0, 0, 640, 200)));

        // Reading back pins how getProject maps columns to fields: descricao comes back as name,
        // user_uid as title and resolucao as size.
        Projeto loaded = ProjectDao.getProject(db, id);
        assertEquals("Beach", loaded.name);
        assertEquals("u1", loaded.title);
        assertEquals(1080, loaded.size);
        assertEquals("SKY1", loaded.sky.name);
        assertEquals(0xFF3366CC, loaded.flags);
        assertEquals(70, loaded.rotation);
        assertEquals("AUD1", loaded.audio.title);
        assertEquals(Audio.AudioLocation.EXTERNO, loaded.audio.location);
        assertEquals(2000, loaded.startOffset);
        assertEquals(9000, loaded.audioLength);
        assertEquals(ProjectMode.Circular, loaded.getLayout());
        assertEquals(40, loaded.tempo);
        assertFalse(loaded.hidden);
        assertEquals(1, loaded.overlays.size());
        OverlayProjeto placed = loaded.overlays.get(0);
        assertEquals("OV1", placed.overlay.name);
        assertEquals(Overlay.MediaType.Imagem, placed.overlay.type);
        // The expected values record how the objects are filled: both placed.startTime and
        // text.frameId hold the project id, and the corFundo value comes back in fontFamily.
        assertEquals(id, placed.startTime);
        assertEquals(2.0f, placed.getZoomFactor(), 0f);
        assertEquals(1, placed.motionIntensity);
        assertEquals("SHAKE", placed.motionEffects.get(0).name);
        assertEquals(1, loaded.texts.size());
        TextoProjeto text = loaded.texts.get(0);
        assertEquals("Olá", text.text);
        assertEquals("#FFFFFF", text.color);
        assertEquals("#000000", text.fontFamily);
        assertEquals(id, text.frameId);
        assertEquals("TRANSX", loaded.motionEffects.get(0).name);
        assertEquals(new Rect(0, 0, 640, 200), SegmentationDao.getInstance().getSegmentation(id, "SKY").bounds);

        // the stored camera motion becomes the renderer's amplitude/rate pair
        TransformConfig config = new TransformConfig(1, 0);
        // applyMotionEffects writes into the given config from the loaded project. The expected
        // zoom 0.075, alpha 0.25 and baseScale 0.5 follow from the stored TRANSX row (intensity
        // 50, speed 4) and the saved zoom, so any change to that conversion changes these numbers.
        ProjectMotionDao.applyMotionEffects(config, loaded);
        assertEquals(0.075f, config.zoom, 1e-6);
        assertEquals(0.25f, config.alpha, 1e-6);
        assertEquals(0.5f, config.baseScale, 0f);

        // Two project rows exist, but only u1's is listed.
        List<Projeto> list = ProjectDao.listProjects(db, "u1");
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).id);
        assertEquals("Beach", list.get(0).name);

        // deleteProject takes the context as well as the database, and the checks below show it
        // removes files as well as rows.
        ProjectDao.deleteProject(db, context, id);
        assertNull(ProjectDao.getProject(db, id));
        // Child tables are counted without a filter because only this project had rows in them;
        // placements are additionally checked by project id.
        assertEquals(0, count("tb_overlay_projeto", "id_projeto = " + id));
        assertEquals(0, count("tb_overlay_proj_motion", null));
        assertEquals(0, count("tb_proj_motion", null));
        assertEquals(0, count("tb_texto_projeto", null));
        assertEquals(0, count("tb_segmentacao_projeto", null));
        // Both the project image in filesDir and the text image in the cache dir are gone after
        // the project is deleted.
        assertFalse(image.exists());
        assertFalse(textImage.exists());
        // the catalogue and the other user's project stay
        assertEquals(1, count("tb_overlay", null));
        assertEquals(1, count("tb_sky", null));
        assertEquals(1, ProjectDao.listProjects(db, "u2").size());
    }

    @Test
    public void audioFromTheDeviceIsKeptByUriAndItsCopyDeletedWithTheProject() throws Exception {
        long id = newProject("u1", "Song", new File(context.getFilesDir(), "projects/song.png"));
        File copy = new File(context.getFilesDir(), "audio/song.m4a");
        copy.getParentFile().mkdirs();
        // The copy is a real file under filesDir/audio, so the checks can show that saving keeps
        // it and deleting removes it.
        copy.createNewFile();

        Projeto projeto = ProjectDao.getProject(db, id);
        // createInternal takes only the URI; the reloaded audio is INTERNO, and its fileName is
        // the last path segment, song.m4a.
        projeto.setAudio(Audio.createInternal(Uri.fromFile(copy)));
        ProjectDao.saveProject(db, projeto);

        Projeto loaded = ProjectDao.getProject(db, id);
        assertEquals(Audio.AudioLocation.INTERNO, loaded.audio.location);
        assertEquals("song.m4a", loaded.audio.fileName);
        // Saving and reloading leave the copy in place; only deleteProject removes it.
        assertTrue(copy.exists());

        ProjectDao.deleteProject(db, context, id);
        assertFalse(copy.exists());
    }
}
