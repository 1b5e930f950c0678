package br.com.eltara.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import app.data.dao.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Small helpers of the editor tests: a photo file, a stored project, waiting on the main looper. */
final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** A 300x200 PNG photo with a red left half and a blue right half. */
    static File photo(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, x < 150 ? Color.RED : Color.BLUE);
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Stores a project row for the photo, as an earlier import would have, and returns its id. */
    static long storedProject(File photo) {
        ContentValues values = new ContentValues();
        values.put("descricao", "Stored");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

    /** Runs the main looper (and so posted tasks and timers) until the condition holds, at most 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
