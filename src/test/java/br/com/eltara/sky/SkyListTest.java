/*
 * Builds a project with a stored SKY mask, writes three sky documents to Firestore's sky
 * collection, opens SkyActivity and polls the main looper until its adapter fills. Tests lay the
 * list out, tap a position, then check the Sky row and frame folder the screen makes from the
 * uploaded or stored video. They also check the sky, colour and intensity written to the project
 * row on confirm. The sky video is made with ffmpeg and uploaded to Firebase Storage under the
 * paths the documents link to; storedProject and rearmClicks are also used by EditSkyTest.
 */
package br.com.eltara.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.SegmentationDao;
import app.data.dao.SkyDao;
import app.model2.PlanTier;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;
import app.segment.transact.SegmentResult;

import br.com.eltara.SkyActivity;
import br.com.eltara.adapters.ColorSquareAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.SkyDTO;

import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;
import com.talranix.eltara.core.beans.Sky;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sky screen: the active skies of Firestore `sky` by plan, after the "none" slot; a chosen sky's video
 * becomes frames and a Sky row; confirm stores sky, colour and intensity on the project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyListTest {

    @Before
    public void takeClicksAgain() throws Exception {
        rearmClicks();
    }

    /** A click handler that threw in an earlier test (its re-enable post dropped with the looper) leaves
     *  ButterKnife's static debouncing off for the whole JVM: clicks are taken again from here. */
    static void rearmClicks() throws Exception {
        // Reads ButterKnife's private static flag by reflection; the null target is allowed
        // because the field is static.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** A stored 300x200 project; segmented marks its segmentation as already run. */
    static long storedProject(String fileName, boolean segmented) throws Exception {
        // A solid 300x200 image saved as PNG in the cache under the given name, so each caller
        // gets its own file.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("descricao", "Sky");
        values.put("uri", Uri.fromFile(f).toString());
        // As on import: resolution 300, time 5500 ms and a crop covering the full 300x200 image.
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        // Marks segmentation as already run; unsegmented projects leave the column at its default.
        if (segmented) {
            values.put("segmentationProcessed", 1);
        }
        // Initialises the helper only when no instance exists, so every later call reuses the same
        // database.
        if (DatabaseHelper.getInstance() == null) {
            DatabaseHelper.init(RuntimeEnvironment.getApplication());
        }
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

    static long projectWithSkyMask() throws Exception {
        long id = storedProject("skylist.png", true);
        // A white mask of the project's full 300x200 size.
        Bitmap mask = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        // As the segmentation stores a found SKY: its mask file and its row.
        File file = new SegmentationRenderer(RuntimeEnvironment.getApplication(), ProjectDao.getProject(DatabaseHelper.getInstance(), id))
                .saveMask(new SegmentResult(mask, null, SegmentLabel.SKY));
        // Row id -1 is passed for the new row; the rect covers the top 120 of the 200 rows.
        SegmentationDao.getInstance().insertSegmentation(
                new SegmentacaoProjeto(-1L, id, SegmentLabel.SKY.name(), Uri.fromFile(file), new Rect(0, 0, 300, 120)));
        return id;
    }

    /**
     * One document keyed by its code: a plan, an active flag, version 1 and a 1 s video at 10 fps.
     */
    private static void sky(CollectionReference skies, String code, int plan, boolean active) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("code", code);
        doc.put("name", code);
        doc.put("plan", plan);
        doc.put("active", active);
        doc.put("version", 1);
        doc.put("videoFPS", 10);
        doc.put("videoTime", 1000);
        // Links of the Storage stand-in: only sunset's files are stored (skyFiles).
        doc.put("linkMain", "https://firebasestorage.googleapis.com/v0/b/default/o/sky%2F" + code + ".mp4");
        doc.put("linkThumb", "https://firebasestorage.googleapis.com/v0/b/default/o/sky%2F" + code + ".jpg");
        // The write is asynchronous; openSkies idles the looper once all three are set.
        skies.document(code).set(doc);
    }

    /** The sky screen of a project with a SKY mask, once the skies of Firestore `sky` are listed. */
    private static SkyActivity openSkies() throws Exception {
        CollectionReference skies = FirebaseFirestore.getInstance().collection("sky");
        // clouds is active on plan 2, hidden is inactive and sunset is active on plan 0: with the
        // none slot this gives three list items.
        sky(skies, "clouds", 2, true);
        sky(skies, "hidden", 0, false);
        sky(skies, "sunset", 0, true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyActivity.class)
                .putExtra("PROJETO_ID", projectWithSkyMask());
        // Clears tb_sky so no Sky row left by an earlier test marks a sky as already fetched.
        DatabaseHelper.getInstance().getWritableDatabase().delete("tb_sky", null, null);
        SkyActivity activity = Robolectric.buildActivity(SkyActivity.class, intent).setup().get();
        // Up to 100 rounds of looper time and sleep, until the adapter exists and has items.
        for (int i = 0; i < 100 && (activity.skyAdapter == null || activity.skyAdapter.getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return activity;
    }

    /** A 1 s sky video at 10 fps (ffmpeg) and its thumbnail, also stored in the Storage stand-in's bucket. */
    private static File[] skyFiles() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File video = new File(dir, "sunset.mp4");
        // ffmpeg's colour source makes a 64x36 clip of 1 s at 10 fps, 10 frames, in yuv420p.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=orange:s=64x36:d=1:r=10",
                "-pix_fmt", "yuv420p", video.getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        assertEquals(0, p.waitFor());
        Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(250, 140, 40));
        File thumb = new File(dir, "sunset.jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Uploads to sky/sunset.mp4 and sky/sunset.jpg, the object paths in sunset's links.
        FirebaseStorage.getInstance().getReference().child("sky/sunset.mp4").putFile(Uri.fromFile(video));
        FirebaseStorage.getInstance().getReference().child("sky/sunset.jpg").putFile(Uri.fromFile(thumb));
        return new File[]{video, thumb};
    }

    private static void choose(SkyActivity activity, int position) {
        // Lets the adapter bind first, then measures and lays out the list at 1000x200; a
        // RecyclerView makes view holders only during layout, so the lookup below needs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.skyList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        activity.skyList.layout(0, 0, 1000, 200);
        activity.skyList.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsActiveSkiesByPlan() throws Exception {
        SkyActivity activity = openSkies();

        // Three items: the none slot, sunset and clouds; hidden is left out as inactive.
        assertEquals(3, activity.skyAdapter.getItemCount());
        // Snapshot 0 is sunset (plan 0) and snapshot 1 is clouds (plan 2).
        assertEquals("sunset", ((SkyDTO) activity.skyAdapter.getSnapshot(0)).getCode());
        assertEquals("clouds", ((SkyDTO) activity.skyAdapter.getSnapshot(1)).getCode());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aTintTappedInThePaletteIsTheStoredColour() throws Exception {
        SkyActivity activity = openSkies();
        // a stored sky whose image has two tones: the palette offers more than one colour
        File[] files = skyFiles();
        // 64x36 = 2304 pixels, all orange except the first 900, about 14 rows of 64, which are
        // blue.
        int[] tones = new int[64 * 36];
        Arrays.fill(tones, Color.rgb(250, 140, 40));
        Arrays.fill(tones, 0, 900, Color.rgb(20, 30, 140));
        File image = new File(files[1].getParent(), "tones.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(tones, 64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A sunset row pointing at the two-tone image and the local video, so choosing sunset uses
        // these files.
        SkyDao.getInstance().insertSky(new Sky(-1, "sunset", "sunset", 64, 36, Uri.fromFile(image), null,
                Uri.fromFile(files[0]), 1000, 10, PlanTier.FREE, 1));
        choose(activity, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the tint strip shows its swatches on screen; a tap on one not selected tints the sky with it
        int tapped = 0;
        // Walks the shown swatch holders until one is tapped; a swatch counts only if it is not
        // the selected colour and part of it is on screen.
        for (int i = 0; i < activity.quataNix.getChildCount() && tapped == 0; i++) {
            ColorSquareAdapter.ColorHolderView swatch = (ColorSquareAdapter.ColorHolderView)
                    activity.quataNix.getChildViewHolder(activity.quataNix.getChildAt(i));
            if (swatch.color != activity.selectedColor && swatch.colorButton.getGlobalVisibleRect(new Rect())) {
                tapped = swatch.color;
                swatch.colorButton.performClick();
            }
        }
        // A tapped value of 0 means no swatch met both conditions.
        assertTrue(tapped != 0);
        activity.findViewById(R.id.containerBtConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The project's flags column must hold the tapped colour.
        assertEquals(tapped, ProjectDao.getProject(DatabaseHelper.getInstance(), activity.projeto.id).flags);
    }

    @Test
    public void choosingAFreeSkyDownloadsExtractsAndAppliesIt() throws Exception {
        // Files are uploaded before the screen opens, so the sunset links resolve once it is
        // chosen.
        File[] files = skyFiles();
        SkyActivity activity = openSkies();
        choose(activity, 1);
        // Up to 100 rounds until the colour tools show, the sign that download and extraction
        // ended.
        for (int i = 0; i < 100 && activity.toolColorContainer.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        Sky sky = SkyDao.getInstance().getSky("sunset");
        assertNotNull(sky);
        assertEquals(files[0].length(), new File(sky.thumbUri.getPath()).length());
        assertEquals(10, sky.frameRate);
        // frameCount is 100 per extracted frame: 10 frames give 1000, the video's 1000 ms at 10
        // fps.
        assertEquals(activity.framesFolder.list().length * 100, sky.frameCount);
        // At least one frame per tenth of a second of the 1 s video.
        assertTrue(activity.framesFolder.list().length >= 10);
        assertEquals(View.VISIBLE, activity.toolColorContainer.getVisibility());
        activity.findViewById(R.id.containerBtConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm writes the chosen sky's name to the project.
        assertEquals("sunset", ProjectDao.getProject(DatabaseHelper.getInstance(), activity.projeto.id).sky.name);
    }

    @Test
    public void confirmStoresSkyColourAndIntensityOnTheProject() throws Exception {
        SkyActivity activity = openSkies();
        // "sunset" fetched before: its row and files; the screen extracts the frames from the stored video.
        File[] files = skyFiles();
        // A sunset row fetched earlier, pointing at its thumbnail and video, so the frames come
        // from the local file.
        SkyDao.getInstance().insertSky(new Sky(-1, "sunset", "sunset", 64, 36, Uri.fromFile(files[1]), null,
                Uri.fromFile(files[0]), 1000, 10, PlanTier.FREE, 1));
        choose(activity, 1);
        activity.seekIntensity.setProgress(30);
        activity.findViewById(R.id.containerBtConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Projeto saved = ProjectDao.getProject(DatabaseHelper.getInstance(), activity.projeto.id);
        assertEquals("sunset", saved.sky.name);
        // Intensity 30 is stored in the rotation column.
        assertEquals(30, saved.rotation);
        assertTrue(saved.flags != 0);
        // The colour selected on screen is stored in the flags column, and it must not be 0.
        assertEquals(activity.selectedColor, saved.flags);
        // Confirm also finishes the sky screen.
        assertTrue(activity.isFinishing());
    }
}
