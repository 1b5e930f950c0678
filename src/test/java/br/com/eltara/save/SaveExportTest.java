/*
 * Drives the save screen end to end under Robolectric: each test registers the device through
 * device(), inserts a project row and starts SaveActivity on its id. save() then presses the
 * button, answers the options screen with a format and pumps the main looper until the background
 * save ends and the share chooser appears. The real ffmpeg binary at /usr/bin/ffmpeg inspects the
 * files the save leaves in the cache's temp folder, so codecs, durations and loudness are checked
 * on actual media. MediaProvider replaces the media store, and its failing subclass makes the copy
 * step fail. Other tests read the review counters in shared preferences and the free plan's GIF
 * button.
 */
package br.com.eltara.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;

import br.com.eltara.PurchaseProductsActivity;
import br.com.eltara.SaveActivity;
import br.com.eltara.SaveOptionsActivity;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.Projeto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Save screen: a stored project rendered frame by frame, encoded by ffmpeg and exported as MP4 (looped,
 * with its audio trimmed, looped and faded) or GIF; and the GIF choice of a free user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveExportTest {

    /**
     * The Robolectric application for the current test; files, cache, strings and preferences are
     * all resolved through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // A fresh application is created for each test, so the provider, permissions and encoder
        // are registered again before every test.
        app = RuntimeEnvironment.getApplication();
        device(app);
    }

    /** The device's media store, storage permissions and video encoder, as the save screen uses them. */
    public static void device(Application app) {
        // Registering under MediaStore.AUTHORITY sends the save's media store insert, delete and
        // openFile calls to MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // After this grant, checks for these two permissions report granted, with no request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The device's AVC encoder, as any phone lists one; the save screen reads its size limits.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // The single profile and level pair the capabilities list: High profile at level 5.1.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Adds one hardware AVC encoder to the shadow codec list, so MediaCodecList queries find a
        // 1920x1080 capable encoder with YUV420 flexible colour.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.encoder")
                .setIsEncoder(true).setIsSoftwareOnly(false).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    /**
     * The device's MediaStore for what the save does with it: a delete by path that finds nothing (0 rows; Robolectric's
     * own fake throws there), an insert, and the inserted item's file.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Insert counter: the first insert gets id 1, so its file is media1 under the cache
         * directory, the next media2.
         */
        private int rows;

        @Override public boolean onCreate() { return true; }
        /**
         * The given content values are ignored; only a new id is appended to the table URI.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
        /**
         * Reports that nothing was deleted, as when no earlier item shares the path.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        /**
         * No query result and no type: these tests exercise only insert, delete and openFile.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A URI ending in /1 opens cacheDir/media1; parseMode turns "w" into write, create and
            // truncate flags, so the first write creates the file.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** A 320x240 photo stored as a project row, as the import stores it. */
    private long storedProject() throws Exception {
        // A solid 320x240 colour saved as lossless PNG makes the whole photo.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        File photo = new File(app.getFilesDir(), "lake.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sets up the helper singleton that both this test and the activity reach through
        // DatabaseHelper.getInstance().
        DatabaseHelper.init(app);
        // Columns as the import writes them: tempo 5500 ms, which the screen shows as
        // frameDuration 5500, and a crop of the full 320x240 photo.
        ContentValues values = new ContentValues();
        values.put("descricao", "lake");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("resolucao", 480);
        values.put("tempo", 5500);
        values.put("crop_right", 320);
        values.put("crop_bottom", 240);
        // insert returns the new row id, or -1 on failure; tests pass it as the PROJETO extra.
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

    /** ffmpeg's own description of a media file (its "-i" report). */
    private static String probe(File f) throws Exception {
        // ffmpeg given only an input prints its stream report and then exits with an error for the
        // missing output; stderr is merged so the report lands in the stream read below.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-hide_banner", "-i", f.getAbsolutePath())
                .redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // The whole output is read until end of stream before waitFor, so ffmpeg never stalls
            // on a full pipe; the exit code is not checked.
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        p.waitFor();
        return out.toString();
    }

    /** The mean loudness (dB) of a file's audio over 0.1 s from the given second. */
    private static double loudness(File f, double from) throws Exception {
        // -ss before -i seeks the input and -t 0.1 keeps a tenth of a second; volumedetect
        // measures it and the null muxer discards the result, e.g. from=5 measures 5.0 to 5.1 s.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-hide_banner", "-ss", String.valueOf(from), "-t", "0.1",
                "-i", f.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // The filter prints the mean as a decibel number, or -inf for digital silence.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+|-inf) dB").matcher(out);
        // With no mean_volume line, for example a file with no audio stream, the test fails and
        // shows the full ffmpeg output.
        assertTrue(out, m.find());
        // -inf becomes -200 dB so a silent window still compares as far quieter than the middle.
        return m.group(1).equals("-inf") ? -200 : Double.parseDouble(m.group(1));
    }

    /**
     * Reads the first "Duration: hh:mm:ss.ss" of a probe report as seconds, e.g. 00:01:02.50 gives
     * 0*3600 + 1*60 + 2.5 = 62.5; the test fails if no such line exists.
     */
    private static double seconds(String probe) {
        Matcher m = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)").matcher(probe);
        assertTrue(probe, m.find());
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    /** Save pressed, the format chosen on SaveOptions (result 1 MP4, 2 GIF); waits for the share chooser. */
    public static Intent save(SaveActivity save, int format) throws Exception {
        ShadowActivity shadow = shadowOf(save);
        save.btSave.performClick();
        // The press must start SaveOptionsActivity for a result; taking it from the shadow's queue
        // means the next call sees only activities started later.
        Intent options = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SaveOptionsActivity.class.getName(), options.getComponent().getClassName());
        // Returning the format as the result code of that same intent runs the activity's
        // onActivityResult, which starts the save.
        shadow.receiveResult(options, format, null);
        // Up to 1200 rounds, each advancing the main looper 100 ms and sleeping 50 ms of real time
        // so background work can progress; the loop stops once saveTask is cleared, so it waits at
        // most about one minute of real time.
        for (int i = 0; i < 1200 && save.saveTask != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The next activity started for a result must be the chooser with request code 3; the send
        // intent it wraps is returned for checks on type and stream.
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertNotNull("no share chooser", share);
        assertEquals(3, share.requestCode);
        return share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File temp(String name) {
        // The save's working files sit under cache/temp/<videos_temp_folder>/ and are still
        // present when the save has finished.
        return new File(app.getCacheDir(), "temp/" + app.getString(R.string.videos_temp_folder) + "/" + name);
    }

    @Test
    public void loopedMp4WithTrimmedLoopedFadedAudio() throws Exception {
        long id = storedProject();
        // A 3 s tone picked in the audio tool and trimmed to 0.5..2.5 s, saved on the project as the tool does.
        File tone = new File(app.getFilesDir(), "tone.m4a");
        // lavfi's sine source makes the 440 Hz tone with no input file; -y overwrites an old file
        // and ffmpeg's output is discarded.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-c:a", "aac", tone.getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // Exit code 0 proves the tone file was written before it is attached.
        assertEquals(0, p.waitFor());
        // The project is loaded, given the audio and the 500 to 2500 ms timing, and stored back,
        // so the activity reads them from the database.
        Projeto projeto = ProjectDao.getProject(DatabaseHelper.getInstance(), id);
        projeto.setAudio(Audio.createInternal(Uri.fromFile(tone)));
        projeto.setTiming(500, 2500);
        ProjectDao.saveProject(DatabaseHelper.getInstance(), projeto);

        // setup() takes the activity through create, start and resume before the loop bar is set.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("PROJETO", id)).setup().get();
        // Free plan: the frame time is held at 5.5 s; two loops.
        save.seekLoop.setProgress(1);
        assertEquals(5500, save.frameDuration);
        Intent share = save(save, 1);

        assertEquals("video/mp4", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The rendered 5.5 s are looped twice to 11 s, muxed with the 2 s audio looped six times and cut.
        String rendered = probe(temp("videoLoop.mp4"));
        // Two passes of 5.5 s give 11 s, within 0.2 s.
        assertEquals(11.0, seconds(rendered), 0.2);
        String exported = probe(temp("videoAudio.mp4"));
        assertTrue(exported, exported.contains("Video: h264"));
        assertTrue(exported, exported.contains("Audio: aac"));
        // Six 2 s passes give 12 s of audio, which ends up at the 11 s of the video, within 0.3 s.
        assertEquals(11.0, seconds(exported), 0.3);
        // The stream line must show the frame size the activity chose, e.g. "1920x1080".
        assertTrue(exported, exported.contains(save.videoWidth + "x" + save.videoHeight));
        // The audio was cut to 2 s, and fades in and out over 2 s.
        assertEquals(2.0, seconds(probe(temp("audioTrim.m4a"))), 0.1);
        // The reference window at 5 s lies after the 2 s fade-in and before the fade-out, which
        // starts at 9 s of an 11 s file.
        double middle = loudness(temp("videoAudio.mp4"), 5);
        // The window at 0 s, where the fade-in starts, must be more than 20 dB quieter than the
        // middle.
        assertTrue(loudness(temp("videoAudio.mp4"), 0) < middle - 20);
        // The window from 10.85 to 10.95 s, at the end of the fade-out and inside the 11 s file,
        // must also be more than 20 dB quieter.
        assertTrue(loudness(temp("videoAudio.mp4"), 10.85) < middle - 20);
    }

    @Test
    public void gifExport() throws Exception {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("PROJETO", storedProject())).setup().get();
        // Result code 2 picks GIF on the options screen.
        Intent share = save(save, 2);

        assertEquals("image/gif", share.getType());
        String gif = probe(temp("videoGerado.gif"));
        assertTrue(gif, gif.contains("Video: gif"));
        // One 5.5 s frame duration, within 0.2 s, with the loop bar left as setup() leaves it.
        assertEquals(5.5, seconds(gif), 0.2);
    }

    /** A media store that cannot take the exported file (a full storage): opening it for writing fails. */
    public static class FullMediaProvider extends MediaProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails, while insert and delete come from MediaProvider, so the item is
            // created but nothing can be written into it.
            throw new FileNotFoundException("No space left on device");
        }
    }

    @Test
    public void aCopyThatFailsIsReportedAndNotShared() throws Exception {
        // Registered under the same authority after setUp's provider, so the save now resolves
        // this failing provider.
        Robolectric.buildContentProvider(FullMediaProvider.class).create(MediaStore.AUTHORITY);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("PROJETO", storedProject())).setup().get();
        ShadowActivity shadow = shadowOf(save);
        // The save is driven by hand because save() asserts a share chooser that never appears
        // here.
        save.btSave.performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 2, null);
        // Waits on saving rather than saveTask, for up to 1200 rounds of 100 ms looper time plus
        // 50 ms sleep.
        for (int i = 0; i < 1200 && save.saving; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // A failed copy must still end the save.
        assertEquals(false, save.saving);
        // No share chooser for a file that was never written; the error is shown instead.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.error_videoGenerico), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewAskedOnceAfterTheSecondShareAndNotAgainTheSameDay() throws Exception {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("PROJETO", storedProject())).setup().get();
        // Mode 0 is MODE_PRIVATE, the file the app's counters live in.
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
        // The activity Play's in-app review flow shows its dialog with; its enabled state tells
        // whether the flow was reached.
        ComponentName playDialog = new ComponentName(app, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
        // Same day format as the stored date, e.g. 05-03-2024 style day-month-year.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Four GIF saves in a row on one activity, each followed by the chooser returning
        // RESULT_OK.
        for (int shares = 1; shares <= 4; shares++) {
            save(save, 2);
            // Back from the share chooser (request 3): one more success counted.
            shadowOf(save).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, null);
            // Runs the work posted by the result handler before the preferences are read.
            shadowOf(Looper.getMainLooper()).idle();
            if (shares == 1) {
                assertEquals(1, prefs.getInt("gerouVideoSucesso", 0));
                assertNull(prefs.getString("dataPrimeiraAvaliacao", null));
                // After one share the review component keeps its default state.
                assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(playDialog));
            } else if (shares == 2) {
                // The review was asked (Play's dialog activity enabled, then the flow requested): counter reset, date kept.
                assertEquals(0, prefs.getInt("gerouVideoSucesso", 0));
                assertEquals(today, prefs.getString("dataPrimeiraAvaliacao", null));
                assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(playDialog));
            }
        }
        // Two more successes the same day: not asked again (less than 2 days), so the counter was not reset.
        assertEquals(2, prefs.getInt("gerouVideoSucesso", 0));
        assertEquals(today, prefs.getString("dataPrimeiraAvaliacao", null));
    }

    @Test
    public void freeUsersGifChoiceOpensThePurchaseScreen() {
        // Opened with no extras; the test expects the free plan to gate GIF here.
        SaveOptionsActivity options = Robolectric.buildActivity(SaveOptionsActivity.class).setup().get();
        options.findViewById(R.id.btSaveGIF).performClick();
        // Confirming the dialog is what leads to the purchase screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult purchase = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(PurchaseProductsActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // The purchase screen is started with request code 3 while the options screen stays open.
        assertEquals(3, purchase.requestCode);
        assertTrue(!options.isFinishing());
    }
}
