/*
 * Drives AudioActivity under Robolectric with native graphics. Its data comes from documents the
 * tests write into Firestore `group` and `audio`, a project row inserted straight into tb_projeto,
 * and a content provider registered as MediaStore. openLibrary seeds a fixed set of groups and
 * audios, stores a project and opens the library for it. The tests then click rows, change the
 * sort spinner, search, download through the preview dialog and switch to device music.
 * adThenPaidPlan checks, for each of the three lists, that a loaded native ad adds one row for a
 * free user and that the row goes once the user is on the PRO plan.
 */
package br.com.eltara.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;
import app.model2.PlanTier;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.AudioDTO;
import br.com.eltara.models.GroupDTO;
import br.com.eltara.views.dialog.PreviewAudioDialog;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talranix.eltara.core.beans.Projeto;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio library: the active audio groups of Firestore `group`, a group's audios of `audio`,
 * sorted and searched by tag; the device's music; picking a stored audio saves it on the project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioLibraryTest {

    /**
     * Writes a group document under its code with the given type and active flag; every group
     * written here has plan 0.
     */
    private static void group(CollectionReference groups, String code, int type, boolean active) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("code", code);
        doc.put("name", "Group " + code);
        doc.put("type", type);
        doc.put("active", active);
        doc.put("plan", 0);
        groups.document(code).set(doc);
    }

    /**
     * Writes an audio document with one group and one tag. Popularity sets both popularityOrder
     * and the creation time, e.g. 5 gives a Date 5000 ms after the epoch, so a higher popularity
     * is also a newer date. Both links are built from the code.
     */
    private static void audio(CollectionReference audios, String code, String name, String group, String tag, int popularity) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("code", code);
        doc.put("name", name);
        doc.put("groups", Arrays.asList(group));
        doc.put("tags", Arrays.asList(tag));
        doc.put("active", true);
        doc.put("plan", 0);
        doc.put("version", 1);
        doc.put("duration", 4000);
        doc.put("popularityOrder", popularity);
        doc.put("creation", new Date(1000L * popularity));
        doc.put("linkMain", "https://firebasestorage.googleapis.com/v0/b/default/o/audio%2F" + code + "%2Fmain.m4a");
        doc.put("linkPreview", "https://firebasestorage.googleapis.com/v0/b/default/o/audio%2F" + code + "%2Fpreview.m4a");
        audios.document(code).set(doc);
    }

    /**
     * Writes a 300 by 200 blue PNG to the cache and inserts a tb_projeto row that points at it,
     * with crop right and bottom equal to the image size and tempo 5500. Returns the row id that
     * SQLite's insert gives back.
     */
    private static long project() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("descricao", "Audio");
        values.put("uri", Uri.fromFile(f).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

    /**
     * Five steps of 100 ms of looper time, 500 ms in all, each followed by 20 ms of real sleep, so
     * work finished off the main thread can be run too.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Name of the online adapter's item at a position; the snapshot there must be an AudioDTO.
     */
    private static String name(AudioActivity activity, int position) {
        return ((AudioDTO) activity.externalAdapter.getSnapshot(position)).getName();
    }

    /** A loaded native ad: the AdMob stand-in loads none. */
    public static NativeAd loadedAd() {
        // Only the headline is given; every other getter answers null and destroy does nothing.
        return new NativeAd() {
            @Override public String getHeadline() { return "Ad"; }
            @Override public String getBody() { return null; }
            @Override public String getCallToAction() { return null; }
            @Override public Image getIcon() { return null; }
            @Override public Double getStarRating() { return null; }
            @Override public String getAdvertiser() { return null; }
            @Override public void destroy() { }
        };
    }

    /** The library of a stored project, once the groups of Firestore `group` are listed. */
    private static AudioActivity openLibrary() throws Exception {
        // Of the three groups, only rock is active with type 3: retired is inactive and stickers
        // has type 1. The first test expects only rock to be listed.
        CollectionReference groups = FirebaseFirestore.getInstance().collection("group");
        group(groups, "rock", 3, true);
        group(groups, "retired", 3, false);
        group(groups, "stickers", 1, true);
        CollectionReference audios = FirebaseFirestore.getInstance().collection("audio");
        // Alpha and Bravo are in rock. Charlie is in jazz, which has no group document, so it is
        // reached only by searching. Alpha and Charlie share the calm tag.
        audio(audios, "bravo", "Bravo", "rock", "loud", 5);
        audio(audios, "alpha", "Alpha", "rock", "calm", 1);
        audio(audios, "charlie", "Charlie", "jazz", "calm", 3);
        // Runs pending main-looper work so the writes above are processed before the activity
        // opens.
        shadowOf(Looper.getMainLooper()).idle();

        // The new project's row id goes in the PROJETO extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class)
                .putExtra("PROJETO", project());
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void listsAGroupsAudiosSortedAndSearchesByTag() throws Exception {
        AudioActivity activity = openLibrary();
        assertEquals(1, activity.groupAdapter.getItemCount());
        assertEquals("rock", ((GroupDTO) activity.groupAdapter.getSnapshot(0)).getCode());

        // Measuring and laying out the list creates its view holders; without them
        // findViewHolderForAdapterPosition returns null.
        activity.recyclerViewGroups.measure(0, 0);
        activity.recyclerViewGroups.layout(0, 0, 1000, 1000);
        activity.recyclerViewGroups.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Only rock's two audios, Alpha and Bravo, are listed.
        assertEquals(2, activity.externalAdapter.getItemCount());

        Spinner sort = activity.findViewById(R.id.sp_sort_items);
        // Spinner positions as the tests use them: 3 sorts by name and 2 by popularity, so Bravo
        // at 5 comes before Alpha at 1.
        sort.setSelection(3); // by name
        idle();
        assertEquals("Alpha", name(activity, 0));
        assertEquals("Bravo", name(activity, 1));
        sort.setSelection(2); // most popular first
        idle();
        assertEquals("Bravo", name(activity, 0));

        // Searching by the calm tag spans groups: Charlie (popularity 3) and Alpha (popularity 1)
        // come back in that order.
        activity.txtInputSearchAudio.setText("calm");
        activity.findViewById(R.id.audio_search_ic).performClick();
        idle();
        assertEquals(2, activity.externalAdapter.getItemCount());
        assertEquals("Charlie", name(activity, 0));
        assertEquals("Alpha", name(activity, 1));

        // the preview of a free audio shows its player and confirm button, not the upgrade header and box
        activity.recyclerViewAudioOnLine.measure(0, 0);
        activity.recyclerViewAudioOnLine.layout(0, 0, 1000, 1000);
        // Opens the preview of the first search result. Every audio here has plan 0, so the
        // free-user checks below apply.
        activity.recyclerViewAudioOnLine.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btnDownloadAudio).performClick();
        PreviewAudioDialog preview = activity.previewDialog;
        assertTrue(preview.isShowing() && preview.rvAudioPlayerContainer.isShown() && preview.btnConfirmAddOvl.isShown());
        assertFalse(preview.rlUpgradePlanBox.isShown() || preview.txtPreviewLimitedHeader.isShown());
        idle();
    }

    @Test
    public void aLibraryAudioDownloadsPreviewsAndIsSelectedAndAMissingOneFails() throws Exception {
        // Alpha's files are in the Storage stand-in's bucket; Charlie's are not.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alpha.m4a");
        // 4096 zero bytes serve as both alpha's main file and its preview in Storage; nothing is
        // uploaded for charlie.
        Files.write(file.toPath(), new byte[4096]);
        StorageReference bucket = FirebaseStorage.getInstance().getReference().child("audio/alpha");
        bucket.child("main.m4a").putFile(Uri.fromFile(file));
        bucket.child("preview.m4a").putFile(Uri.fromFile(file));
        AudioActivity activity = openLibrary();
        // Empties tb_audio so no audio saved earlier remains in the table.
        DatabaseHelper.getInstance().getWritableDatabase().delete("tb_audio", null, null);
        // Robolectric's player is told the downloaded file's length.
        File main = new File(VideoFileUtils.getOrCreateDir(activity, "audioLib/alpha"), "main.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        activity.txtInputSearchAudio.setText("calm");
        activity.findViewById(R.id.audio_search_ic).performClick();
        idle();
        // The test does not rely on the order of Alpha and Charlie in the search results. It finds
        // alpha's position, and Charlie is at the other one, 1 - alpha.
        int alpha = "Alpha".equals(name(activity, 0)) ? 0 : 1;
        download(activity, 1 - alpha);
        // Charlie has no file in Storage, so the error toast shows and no preview dialog is left.
        assertEquals(activity.getString(R.string.error_load_content), ShadowToast.getTextOfLatestToast());
        assertNull(activity.previewDialog);

        download(activity, alpha);
        // Alpha's download completes and its preview starts playing; confirming then saves it on
        // the project and closes the library.
        assertTrue(activity.previewDialog.mediaPlayer.isPlaying());
        activity.previewDialog.findViewById(R.id.confirm_add_audio).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reads the project back from the database and expects title alpha, offset 0, a saved file
        // of the uploaded length (4096 bytes) and the 4000 ms registered with the player.
        Projeto saved = ProjectDao.getProject(DatabaseHelper.getInstance(), activity.projeto.id);
        assertEquals("alpha", saved.audio.title);
        assertEquals(0, saved.startOffset);
        assertEquals(file.length(), new File(saved.audio.uri.getPath()).length());
        assertEquals(4000, saved.audioLength);
    }

    /** The list row's download button, then the downloads of the preview it opens. */
    private static void download(AudioActivity activity, int position) throws Exception {
        activity.recyclerViewAudioOnLine.measure(0, 0);
        activity.recyclerViewAudioOnLine.layout(0, 0, 1000, 1000);
        activity.recyclerViewAudioOnLine.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.btnDownloadAudio).performClick();
        // Idles up to 50 times, 250 rounds of 100 ms, while a preview dialog exists and is still
        // preparing. A failed download leaves no dialog, which ends the wait at once.
        for (int i = 0; i < 50 && activity.previewDialog != null && activity.previewDialog.isPreparing; i++) {
            idle();
        }
    }

    /** The device's music as MediaStore answers it. */
    public static class DeviceMusic extends ContentProvider {
        /** Songs more than the two. */
        static int more = 0;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and order and always answers three rows plus `more`
         * songs of 2000 ms with ids from 10. The third row has no mime type, and the tests expect
         * only the two mp3 rows to be listed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "mime_type", "_data", "duration", "artist"});
            c.addRow(new Object[]{7, "audio/mpeg", "/sdcard/Music/Alpha.mp3", "3000", "Band"});
            c.addRow(new Object[]{8, "audio/mpeg", "/sdcard/Music/Zulu.mp3", "5000", "Band"});
            c.addRow(new Object[]{9, null, "/sdcard/Music/voice.amr", "1000", "Me"});
            for (int i = 0; i < more; i++) {
                c.addRow(new Object[]{10 + i, "audio/mpeg", "/sdcard/Music/Song" + i + ".mp3", "2000", "Band"});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void listsAndSearchesTheDevicesMusic() throws Exception {
        // Registers DeviceMusic under the MediaStore authority so the activity's media queries
        // reach it.
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        // Android 13+ (this host is API 35) grants the device's music through the audio permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        AudioActivity activity = openLibrary();
        activity.findViewById(R.id.device_lib_button).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.recyclerInternalView.getVisibility());
        // Two songs are listed; the row with no mime type is left out.
        assertEquals(2, activity.internalAdapter.getItemCount());

        // Upper-case ZUL still finds Zulu.mp3, so the device search ignores case, and the listed
        // name is the file name.
        activity.txtInputSearchAudio.setText("ZUL");
        activity.findViewById(R.id.audio_search_ic).performClick();
        idle();
        assertEquals(1, activity.internalAdapter.getItemCount());
        assertEquals("Zulu.mp3", ((AudioDTO) activity.internalAdapter.filteredItems.get(0)).getName());
    }

    /**
     * A native ad loads and the user scrolls to the end of the list: every row and the ad show.
     * Back at the ad (slot), the user signs in on a paid plan, the list is laid out again and scrolled
     * to its end: the ad goes.
     */
    private static void adThenPaidPlan(AudioActivity activity, RecyclerView list, int slot, String email) throws Exception {
        // count is the list length before the ad. With the ad loaded and the list scrolled to its
        // end twice, with an idle between, one more row appears and a view holder exists at
        // position count.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int count = adapter.getItemCount();
        activity.adHelper.ads.add(loadedAd());
        list.scrollBy(0, 10000);
        idle();
        list.scrollBy(0, 10000);
        assertEquals(count + 1, adapter.getItemCount());
        assertNotNull(list.findViewHolderForAdapterPosition(count));

        // Goes back to the slot, signs up a new account and raises its user to the PRO plan, then
        // lays the list out again so the ad can be dropped.
        list.scrollToPosition(slot);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        AuthManager.instance.user.setPlan(PlanTier.PRO.level);
        list.requestLayout();
        idle();
        list.scrollBy(0, 10000);
        // The list is back to count rows: the ad row is gone.
        assertEquals(count, adapter.getItemCount());
    }

    @Test
    public void aFreeUsersGroupsMakeRoomForAnAdThatGoesOnAPaidPlan() throws Exception {
        // Nine more active type-3 groups make ten with rock, so the list is long enough to scroll;
        // slot 8 is near its end.
        CollectionReference groups = FirebaseFirestore.getInstance().collection("group");
        for (int i = 0; i < 9; i++) {
            group(groups, "many" + i, 3, true);
        }
        try {
            AudioActivity activity = openLibrary();
            adThenPaidPlan(activity, activity.recyclerViewGroups, 8, "groups@example.com");
        } finally {
            // The finally block signs out and deletes the nine groups even when an assertion
            // fails, so they do not stay in the collection for later tests.
            FirebaseAuth.getInstance().signOut();
            for (int i = 0; i < 9; i++) {
                groups.document("many" + i).delete();
            }
        }
    }

    @Test
    public void aFreeUsersAudiosMakeRoomForAnAdThatGoesOnAPaidPlan() throws Exception {
        CollectionReference audios = FirebaseFirestore.getInstance().collection("audio");
        for (int i = 0; i < 9; i++) {
            // Nine jazz audios tagged many, with popularity 0 to 8; searching for many lists all
            // nine.
            audio(audios, "many" + i, "Many " + i, "jazz", "many", i);
        }
        try {
            AudioActivity activity = openLibrary();
            activity.txtInputSearchAudio.setText("many");
            activity.findViewById(R.id.audio_search_ic).performClick();
            idle();
            adThenPaidPlan(activity, activity.recyclerViewAudioOnLine, 8, "audios@example.com");
        } finally {
            // Same cleanup as for the groups: sign out and delete the nine audios even after a
            // failure.
            FirebaseAuth.getInstance().signOut();
            for (int i = 0; i < 9; i++) {
                audios.document("many" + i).delete();
            }
        }
    }

    @Test
    public void aFreeUsersDeviceMusicMakesRoomForAnAdThatGoesOnAPaidPlan() throws Exception {
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // more = 6 makes eight songs in all, so slot 6 is near the end. The finally block resets
        // it to 0 for the other tests.
        DeviceMusic.more = 6;
        try {
            AudioActivity activity = openLibrary();
            activity.findViewById(R.id.device_lib_button).performClick();
            idle();
            adThenPaidPlan(activity, activity.recyclerInternalView, 6, "music@example.com");
        } finally {
            DeviceMusic.more = 0;
            FirebaseAuth.getInstance().signOut();
        }
    }
}
