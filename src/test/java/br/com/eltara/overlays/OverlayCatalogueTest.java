/*
 * Robolectric tests of the overlay picker activity with native graphics enabled. They cover
 * listing catalogue overlays by group and plan, and downloading them into the local overlay table.
 * They also cover making device overlays from picked images and trimmed videos, the device filter
 * dialog, and an ad slot in the list. Helpers seed state before the activity is built: lastProject
 * stores a project and puts its id in preferences, group and overlay write Firestore documents,
 * and png and clip make media files. open builds the activity, and each test then pumps the looper
 * until the adapters fill.
 */
package br.com.eltara.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.data.dao.OverlayDao;
import app.model2.PlanTier;
import app.overlay.edit.OverlayCreateFragment;
import app.overlay.edit.StickersFragment;
import app.ui2.Prefs;

import br.com.eltara.CropVideoActivity;
import br.com.eltara.OverlayTabActivity;
import br.com.eltara.audio.AudioLibraryTest;
import br.com.eltara.free.R;
import br.com.eltara.models.GroupDTO;
import br.com.eltara.models.OverlayDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talranix.eltara.core.beans.Overlay;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import br.com.eltara.views.dialog.OverlayFilterDialog;

/**
 * The overlay picker: the caller's group opens on the video tab with that group's active video
 * overlays from Firestore; on the device tab the "add" tile makes an overlay from a picked image
 * (or a video, trimmed and encoded by ffmpeg),
 * and the filter dialog narrows the device list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayCatalogueTest {

    private static File png(String name, int w, int h) throws Exception {
        // Fills a w-by-h bitmap with one color and saves it as a PNG in the cache directory,
        // overwriting any file of the same name.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The last opened project, which the picker reads from the preferences. */
    private static void lastProject() throws Exception {
        // The project is 300x200, and its crop_right and crop_bottom match the image size. init
        // runs only when no helper exists yet, so repeated calls reuse one database. commit()
        // writes synchronously, so the activity can read idUltimoProjeto as soon as it is built.
        Context ctx = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("descricao", "Overlays");
        values.put("uri", Uri.fromFile(png("catalogue.png", 300, 200)).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        if (DatabaseHelper.getInstance() == null) {
            DatabaseHelper.init(ctx);
        }
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
        ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", id).commit();
    }

    private static void group(CollectionReference groups, String code, int type, boolean active) {
        // The document is keyed by its code. type and active decide whether a group is listed: of
        // fire (type 0, active), water (type 1) and old (inactive), only fire is expected for a
        // caller asking for fire.
        Map<String, Object> doc = new HashMap<>();
        doc.put("code", code);
        doc.put("name", "Group " + code);
        doc.put("type", type);
        doc.put("active", active);
        doc.put("thumb", "file:///none/" + code + ".jpg");
        groups.document(code).set(doc);
    }

    /** A 2 s, 160x120 clip at 10 fps (ffmpeg); catalogue overlays are VP9. */
    private static File clip(String name, String codec) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Runs ffmpeg on its lavfi test pattern source with the given codec. The merged output is
        // drained so the process cannot block on a full pipe, and exit code 0 is asserted before
        // the file is returned.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "2", "-c:v", codec, "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
        p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        assertEquals(0, p.waitFor());
        return clip;
    }

    /** An overlay document whose files are links of the Storage stand-in (overlay/<code>/main|preview|thumb). */
    private static void overlay(CollectionReference overlays, String code, int type, int plan, boolean active) {
        String link = "https://firebasestorage.googleapis.com/v0/b/default/o/overlay%2F" + code + "%2F";
        Map<String, Object> doc = new HashMap<>();
        doc.put("linkMain", link + (type == 1 ? "main.png" : "main.mp4"));
        doc.put("linkPreview", link + (type == 1 ? "preview.png" : "preview.mp4"));
        doc.put("videoFPS", 10);
        doc.put("videoTime", 2000);
        doc.put("code", code);
        doc.put("name", code);
        doc.put("overlayType", type);
        doc.put("plan", plan);
        doc.put("active", active);
        doc.put("version", 1);
        doc.put("groups", Arrays.asList(type == 1 ? "ice" : "fire"));
        doc.put("linkThumb", link + "thumb.png");
        overlays.document(code).set(doc);
    }

    private static OverlayTabActivity open(Intent intent) throws Exception {
        // Every call inserts a fresh project. It then idles up to 50 rounds of 100 ms until the
        // pager adapter has made its device tab, and returns even if the tab never appears.
        lastProject();
        OverlayTabActivity activity = Robolectric.buildActivity(OverlayTabActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && activity.pagerAdapter.deviceTab == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    @Test
    public void callersGroupListsItsActiveVideoOverlaysByPlan() throws Exception {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Of the four overlays, only spark (plan 0) and flame (plan 1) are active type-0 overlays.
        // ember is inactive and still is type 1, so two items are expected, with the lower plan
        // first.
        group(firestore.collection("group"), "fire", 0, true);
        group(firestore.collection("group"), "water", 1, true);
        group(firestore.collection("group"), "old", 0, false);
        CollectionReference overlays = firestore.collection("overlay");
        overlay(overlays, "flame", 0, 1, true);
        overlay(overlays, "spark", 0, 0, true);
        overlay(overlays, "ember", 0, 0, false);
        overlay(overlays, "still", 1, 0, true);
        shadowOf(Looper.getMainLooper()).idle();

        // As OverlayActivity opens the picker for a group.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class)
                .putExtra("GROUP_ID", "fire");
        OverlayTabActivity activity = open(intent);
        StickersFragment videos = activity.pagerAdapter.videoTab;
        // Waits until both expected overlays arrive, for at most 5 s of looper time.
        for (int i = 0; i < 50 && videos.overlayAdapter.getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(1, videos.groupAdapter.getItemCount());
        assertEquals("fire", ((GroupDTO) videos.groupAdapter.getSnapshot(0)).getCode());
        assertEquals(2, videos.overlayAdapter.getItemCount());
        assertEquals("spark", ((OverlayDTO) videos.overlayAdapter.getSnapshot(0)).getCode());
        assertEquals("flame", ((OverlayDTO) videos.overlayAdapter.getSnapshot(1)).getCode());
        assertEquals(View.VISIBLE, videos.overlaysRecycler.getVisibility());
        assertEquals(View.VISIBLE, activity.llBreadcrumb.getVisibility());
        assertEquals("Group fire", activity.txtBreadcrumb.getText().toString());
    }

    @Test
    public void catalogueImageAndVideoOverlaysDownloadAndComeBackStored() throws Exception {
        AuthManager.instance.user = new UserFirestoreDTO();
        // spark's main and preview files are a VP9 clip. Its thumb and all of still's files are
        // one 40x40 PNG. putFile is not awaited here.
        Uri clip = Uri.fromFile(clip("spark.mp4", "libvpx-vp9"));
        Uri image = Uri.fromFile(png("still.png", 40, 40));
        StorageReference bucket = FirebaseStorage.getInstance().getReference().child("overlay");
        bucket.child("spark/main.mp4").putFile(clip);
        bucket.child("spark/preview.mp4").putFile(clip);
        for (String name : new String[]{"spark/thumb.png", "still/main.png", "still/preview.png", "still/thumb.png"}) {
            bucket.child(name).putFile(image);
        }
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        group(firestore.collection("group"), "fire", 0, true);
        group(firestore.collection("group"), "ice", 1, true);
        overlay(firestore.collection("overlay"), "spark", 0, 0, true);
        overlay(firestore.collection("overlay"), "still", 1, 0, true);
        shadowOf(Looper.getMainLooper()).idle();

        for (String code : new String[]{"spark", "still"}) {
            // The picker opened for a group: "ice" (an image group) opens on the image tab.
            OverlayTabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class)
                    .putExtra("GROUP_ID", code.equals("spark") ? "fire" : "ice"));
            // Removing any stored row with this code means the overlay read back later comes from
            // this download.
            DatabaseHelper.getInstance().getWritableDatabase().delete("tb_overlay", "codigo = ?", new String[]{code});
            StickersFragment tab = code.equals("spark") ? activity.pagerAdapter.videoTab : activity.pagerAdapter.imageTab;
            for (int i = 0; i < 50 && tab.overlayAdapter.getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Measuring and laying out the list at 1000x1000 creates view holders. Without this,
            // findViewHolderForAdapterPosition returns null and the click cannot happen.
            tab.overlaysRecycler.measure(0, 0);
            tab.overlaysRecycler.layout(0, 0, 1000, 1000);
            tab.overlaysRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the preview dialog starts the download. The loop then waits up to 200
            // rounds, each of 100 ms looper time plus 50 ms real time, for the activity to finish.
            OverlayTabActivity.previewOverlayDialog.findViewById(R.id.confirm_add_overlay).performClick();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            Overlay stored = OverlayDao.getInstance().findByCode(code);
            // The stored overlay must match the source media type and have a non-empty preview
            // file. It must also be the overlay returned under OVERLAY with RESULT_OK.
            assertEquals(code.equals("spark") ? Overlay.MediaType.Video : Overlay.MediaType.Imagem, stored.type);
            assertTrue(new File(stored.previewUri.getPath()).length() > 0);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(stored.id, ((Overlay) shadowOf(activity).getResultIntent().getParcelableExtra("OVERLAY")).id);
        }
    }

    /** Opens the device tab and clicks its add tile; returns the picker the tile starts. */
    private static ShadowActivity.IntentForResult clickAddTile(OverlayTabActivity activity) {
        // Tab 2 is the device tab, and position 0 of its list is the add tile. The returned
        // request is null if the click started nothing.
        activity.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.pagerAdapter.deviceTab.overlaysRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void addTileMakesAnOverlayFromAPickedImage() throws Exception {
        OverlayTabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class));
        ShadowActivity.IntentForResult pick = clickAddTile(activity);
        assertEquals(View.VISIBLE, activity.btOverlayFilter.getVisibility());
        StickersFragment device = activity.pagerAdapter.deviceTab;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A 1600x1000 image is expected to give positionX 800 and positionY 500, half of each
        // side. It is the first overlay made, so its code is "0001".
        File picked = png("picked.png", 1600, 1000);
        // The picker is answered with the file uri as the result intent's data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        Overlay made = OverlayDao.getInstance().findByCode("0001");
        assertNotNull(made);
        assertEquals(Overlay.MediaType.Imagem, made.type);
        assertEquals(800f, made.positionX, 0f);
        assertEquals(500f, made.positionY, 0f);
        assertTrue(new File(made.previewUri.getPath()).exists());
        // The add tile, then the new overlay.
        assertEquals(2, device.overlayAdapter.getItemCount());
        assertEquals("0001", ((OverlayDTO) device.overlayAdapter.getSnapshot(0)).getCode());
    }

    /** A gallery that reports every photo as taken upside down (orientation 180). */
    public static class UpsideDownGallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns a one-row cursor whose only column, orientation, holds 180, whatever
         * the uri, projection or selection.
         */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"orientation"});
            c.addRow(new Object[]{180});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File f = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addTileKeepsTheShapeOfAnUpsideDownPhoto() throws Exception {
        OverlayTabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class));
        ShadowActivity.IntentForResult pick = clickAddTile(activity);

        png("upside.png", 1600, 1000);
        // The photo file is written first. The provider is then registered under the test.gallery
        // authority, so the picked content uri resolves through it and reports orientation 180.
        Robolectric.setupContentProvider(UpsideDownGallery.class, "test.gallery");
        Uri picked = Uri.parse("content://test.gallery/upside.png");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        // A half turn keeps a landscape photo landscape.
        Overlay made = OverlayDao.getInstance().findByCode("0001");
        assertNotNull(made);
        assertEquals(800f, made.positionX, 0f);
        assertEquals(500f, made.positionY, 0f);
    }

    @Test
    public void addTileMakesAVideoOverlayFromATrimmedClip() throws Exception {
        // Overlays made on this device so far: the next one is "0042".
        Prefs.setLastOverlayId(RuntimeEnvironment.getApplication(), 41);
        // With the last id set to 41, the new overlay's code is expected to be "0042", zero-padded
        // to four digits like "0001".
        OverlayTabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class));
        ShadowActivity.IntentForResult pick = clickAddTile(activity);
        OverlayCreateFragment device = (OverlayCreateFragment) activity.pagerAdapter.deviceTab;

        File clip = clip("clip.mp4", "libx264");
        // Answering the picker with an H.264 clip must start the trim screen for result. That
        // request's intent is then used to build CropVideoActivity directly.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(Looper.getMainLooper()).idle();

        // The trim screen opens on the copied clip; Robolectric's player only reports it prepared.
        ShadowActivity.IntentForResult trim = shadowOf(activity).getNextStartedActivityForResult();
        CropVideoActivity crop = Robolectric.buildActivity(CropVideoActivity.class, trim.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowVideoView player = shadowOf(crop.mVideoView);
        // With the duration set to 2000 ms and the prepared listener fired by hand, the screen
        // computes trimmedSeconds as 2.
        player.setDuration(2000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(2, crop.trimmedSeconds);
        // Robolectric's retriever reads nothing from files: it is told the trimmed clip's size, length and middle frame.
        DataSource cut = DataSource.toDataSource(crop, crop.croppedVideoUri);
        // Metadata is keyed by the data source of croppedVideoUri, the file the trim writes. Its
        // 160x120 size is what the overlay later stores as positionX and positionY. Frame times
        // are in microseconds, so 1000000 is 1 s.
        ShadowMediaMetadataRetriever.addMetadata(cut, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(cut, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(cut, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addScaledFrame(cut, 1000000, 200, 200, Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888));

        // Confirming starts the trim. The loop waits up to 300 rounds of 100 ms looper time plus
        // 50 ms real time until the trim screen finishes.
        crop.findViewById(R.id.containerBtConfirm).performClick();
        // The trim runs on a worker thread: wait in real time too.
        for (int i = 0; i < 300 && !crop.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(new File(crop.croppedVideoUri.getPath()).length() > 0);
        // The trim result is fed back to the picker. The loop then waits until overlay 0042 is
        // stored, and an extra 500 ms of looper time lets the list pick it up before position 0 is
        // read.
        shadowOf(activity).receiveResult(trim.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        for (int i = 0; i < 300 && OverlayDao.getInstance().findByCode("0042") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Overlay made = OverlayDao.getInstance().findByCode("0042");
        assertNotNull(made);
        assertEquals(Overlay.MediaType.Video, made.type);
        assertEquals(160f, made.positionX, 0f);
        assertEquals(120f, made.positionY, 0f);
        assertTrue(new File(made.previewUri.getPath()).length() > 0);
        assertTrue(new File(made.thumbUri.getPath()).length() > 0);
        assertTrue(new File(made.imageUri.getPath()).exists());
        assertEquals("0042", ((OverlayDTO) device.overlayAdapter.getSnapshot(0)).getCode());
    }

    @Test
    public void deviceFilterWithoutUnusedHidesAnUnusedOverlay() throws Exception {
        // lastProject runs first so the database exists before insertOverlay. open calls it again,
        // which reuses the same helper.
        lastProject();
        Uri image = Uri.fromFile(png("kept.png", 40, 40));
        OverlayDao.getInstance().insertOverlay(Overlay.createImage(0, true, false, "kept", "kept", 40, 40, 1f,
                image, image, image, PlanTier.FREE, 0));
        OverlayTabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class));
        activity.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        StickersFragment device = activity.pagerAdapter.deviceTab;
        int shown = device.overlayAdapter.getItemCount();
        assertTrue(shown >= 2);
        assertEquals("kept", ((OverlayDTO) device.overlayAdapter.getSnapshot(0)).getCode());
        // The filter bullet is hidden while the filter is at its defaults. It must become visible
        // once showUnused is cleared.
        assertEquals(View.GONE, activity.bulletOverlayFilter.getVisibility());

        activity.btOverlayFilter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OverlayFilterDialog dialog = (OverlayFilterDialog) ShadowDialog.getLatestDialog();
        // Unchecking show-unused and closing the dialog must set the device tab's filter to
        // showUnused false. The kept overlay has never been used, so it drops out of the list.
        dialog.ckShowUnused.setChecked(false);
        dialog.findViewById(R.id.btClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, device.overlayFilter.showUnused);
        assertEquals(View.VISIBLE, activity.bulletOverlayFilter.getVisibility());
        // Only the add tile is left.
        assertEquals(1, device.overlayAdapter.getItemCount());
    }

    @Test
    public void aFreeUsersOverlaysMakeRoomForAnAdThatGoesOnAPaidPlan() throws Exception {
        group(FirebaseFirestore.getInstance().collection("group"), "fire", 0, true);
        CollectionReference overlays = FirebaseFirestore.getInstance().collection("overlay");
        // Ten active video overlays in the fire group make a list longer than one screen. The
        // finally block signs out and deletes them even when an assertion fails.
        for (int i = 0; i < 10; i++) {
            overlay(overlays, "many" + i, 0, 0, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            StickersFragment videos = open(new Intent(RuntimeEnvironment.getApplication(), OverlayTabActivity.class)
                    .putExtra("GROUP_ID", "fire")).pagerAdapter.videoTab;
            for (int i = 0; i < 50 && videos.overlayAdapter.getItemCount() < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            RecyclerView list = videos.overlaysRecycler;
            int count = videos.overlayAdapter.getItemCount();
            // A native ad has loaded; the user scrolls to the end: every overlay and the ad show.
            videos.adsHelper.ads.add(AudioLibraryTest.loadedAd());
            list.scrollBy(0, 10000);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollBy(0, 10000);
            assertEquals(count + 1, videos.overlayAdapter.getItemCount());
            assertNotNull(list.findViewHolderForAdapterPosition(count));

            // Back up to the ad, the user signs in on a paid plan and the list is laid out again.
            list.scrollBy(0, -list.getHeight() / 2);
            // Creating an account signs the user in, and the plan is raised to PRO. After the
            // relayout the ad slot must be gone, leaving exactly count items.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword("overlays@example.com", "secret1");
            AuthManager.instance.user.setPlan(PlanTier.PRO.level);
            list.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count, videos.overlayAdapter.getItemCount());
        } finally {
            FirebaseAuth.getInstance().signOut();
            for (int i = 0; i < 10; i++) {
                overlays.document("many" + i).delete();
            }
        }
    }
}
