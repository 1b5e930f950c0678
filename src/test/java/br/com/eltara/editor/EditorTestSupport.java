/*
 * Shared helpers of the editor tests. photo writes a two-colour PNG to the cache directory,
 * storedProject inserts a project row pointing at it, and signIn creates a Firebase user and
 * stores its profile. launch starts the app from its launcher intent and waits on the splash, and
 * afterSplash builds on it. Every wait goes through idleUntil, which advances the main looper in
 * bounded steps.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import app.data.dao.DatabaseHelper;

import br.com.eltara.AberturaActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Small helpers of the editor tests: a photo file, a stored project, a signed-in user, the start,
 * waiting on the main looper.
 */
public final class EditorTestSupport {

    /**
     * Only static helpers, so the constructor is private.
     */
    private EditorTestSupport() {
    }

    /** A 300x200 PNG photo with a red left half and a blue right half. */
    public static File photo(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                // Columns 0 to 149 are red and 150 to 299 are blue.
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
    public static long storedProject(File photo) {
        ContentValues values = new ContentValues();
        values.put("descricao", "Stored");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("resolucao", 300);
        values.put("tempo", 5500);
        values.put("crop_right", 300);
        values.put("crop_bottom", 200);
        // insert returns the new row's id, or -1 when the insert fails, per SQLiteDatabase; the
        // crop edges match the photo's 300x200 size.
        return DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);
    }

    /** Runs the main looper (and so posted tasks and timers) until the condition holds, at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so the call returns at once when it already
        // holds. After 100 steps it gives up without failing and leaves the caller's assertions to
        // fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets work on other threads progress before the next looper step.
            Thread.sleep(20);
        }
    }

    /** Signs up and in a new user whose profile (with this device's id) is stored, as the login screen leaves them. */
    public static void signIn(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        // Running the looper completes the sign-up, so getCurrentUser below is set.
        shadowOf(Looper.getMainLooper()).idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("name", "Ana");
        user.put("email", email);
        user.put("emailVerified", true);
        // deviceId is read from ANDROID_ID, so it matches whatever value the test put there.
        user.put("deviceId", Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        FirebaseFirestore.getInstance().collection("user").document(uid).set(user);
    }

    /** Starts the launcher intent and waits until the splash has opened its next screen. */
    public static AberturaActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity started = InstrumentationRegistry.getInstrumentation().startActivitySync(launch);
        // The launcher intent must resolve to the splash, or the cast below would fail.
        assertTrue(started instanceof AberturaActivity);
        AberturaActivity splash = (AberturaActivity) started;
        // No compositor gives the video view a surface here, so the test hands it one, as a
        // device's display would.
        if (splash.mediaPlayer == null) {
            splash.textureView.getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        }
        // Either the splash finishing or its starting a screen for a result ends the wait.
        idleUntil(() -> splash.isFinishing() || shadowOf(splash).peekNextStartedActivityForResult() != null);
        return splash;
    }

    /** Starts the launcher intent, lets the splash finish and returns the screen it opens. */
    public static Intent afterSplash() throws Exception {
        AberturaActivity splash = launch();
        // Waits on until the splash finishes, then asserts that it started a screen.
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
