package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;

import br.com.eltara.JavaActivity;
import br.com.eltara.LoginActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals(LoginActivity.class.getName(), EditorTestSupport.afterSplash().getComponent().getClassName());
    }

    @Test
    public void launcherShowsSplashThenEditorWhenSignedIn() throws Exception {
        EditorTestSupport.signIn("ana@example.com");
        try {
            assertEquals(JavaActivity.class.getName(), EditorTestSupport.afterSplash().getComponent().getClassName());
        } finally {
            FirebaseAuth.getInstance().signOut();
        }
    }
}
