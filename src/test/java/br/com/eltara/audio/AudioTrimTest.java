/*
 * Builds a project with a photo and an 8000 ms song, opens the editor on it and drags the start
 * thumb of the audio tool's range bar a quarter of the way along. It then reads the stored project
 * back. The song file is empty, so the shadow media player supplies its length, and a shared
 * preference points the editor at the new row. The bar is measured and laid out by hand so that
 * pixel positions map onto a known width before the touch events are sent.
 */
package br.com.eltara.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;

import br.com.eltara.JavaActivity;
import br.com.eltara.componentes.ui.RangeSeekProgressBar;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Projeto;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor's audio tool: dragging the start of the range trims the project's audio, which keeps
 * its range end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTrimTest {

    /**
     * Advances the main looper by 100 ms five times, 500 ms of looper time per call; the short
     * real sleeps let work on other threads progress and post back before the next advance.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void draggingTheRangeStartTrimsTheProjectsAudio() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File photo = new File(app.getCacheDir(), "trim.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File song = new File(app.getFilesDir(), "song.m4a");
        song.createNewFile();
        // Registers an 8000 ms duration with no preparation delay for the song's data source, so
        // the player reports that length although the file has no bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ContentValues values = new ContentValues();
        values.put("descricao", "Trim");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        values.put("uri_audio", Uri.fromFile(song).toString());
        values.put("trim_audio_init", 0);
        values.put("trim_audio_fim", 8000);
        DatabaseHelper.init(app);
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", id).commit();
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();
        // Waits at most 100 rounds of idle, 50 s of looper time, for the editor to load the
        // project; btAudio is only clicked after that.
        for (int i = 0; i < 100 && !editor.isProjectReady(); i++) {
            idle();
        }
        editor.findViewById(R.id.btAudio).performClick();
        idle();

        RangeSeekProgressBar<Integer> bar = editor.toolPanel.audioSelectView.player.seekBar;
        // Measuring at exactly 1000 px wide with a free height, then laying out at that width,
        // fixes the mapping that normalizedToX uses.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        // A down at normalized 0 grabs the start thumb and 0.25 is the target; y is the bar's
        // vertical middle so the touches land on it.
        float from = bar.normalizedToX(0), to = bar.normalizedToX(0.25), y = bar.getMeasuredHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));

        // No idle runs between the touch events and this read, so the trim is stored while the
        // events are dispatched.
        Projeto saved = ProjectDao.getProject(editor.dbHelper, id);
        // 0.25 of the 8000 ms song is 2000 ms, the new start offset.
        assertEquals(2000, saved.startOffset);
        assertEquals(8000, saved.audioLength);
    }
}
