package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;

import androidx.test.platform.app.InstrumentationRegistry;

import br.com.eltara.AberturaActivity;
import br.com.eltara.LoginActivity;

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
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
