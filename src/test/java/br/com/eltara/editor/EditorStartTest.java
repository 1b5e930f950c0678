package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import br.com.eltara.AberturaActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.LoginActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher intent opens the splash, which plays its intro and reads the remote
 * parameters, then opens the editor for a signed-in user and the login screen otherwise (a fresh
 * install has no signed-in user).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStartTest {

    @Test
    public void launcherShowsSplashThenLoginWhenSignedOut() throws Exception {
        // Test classes share one process: a class that ran before may have left a user signed in.
        FirebaseAuth.getInstance().signOut();
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void launcherShowsSplashThenEditorWhenSignedIn() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ana");
        user.put("email", "ana@example.com");
        user.put("emailVerified", true);
        FirebaseFirestore.getInstance().collection("user").document(uid).set(user);
        try {
            assertEquals(JavaActivity.class.getName(), afterSplash().getComponent().getClassName());
        } finally {
            FirebaseAuth.getInstance().signOut();
        }
    }

    private static Intent afterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity started = InstrumentationRegistry.getInstrumentation().startActivitySync(launch);
        assertTrue(started instanceof AberturaActivity);
        AberturaActivity splash = (AberturaActivity) started;
        // No compositor gives the video view a surface here, so the test hands it one, as a
        // device's display would.
        if (splash.mediaPlayer == null) {
            splash.textureView.getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        }
        EditorTestSupport.idleUntil(splash::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
