/*
 * Each round of start feeds the intent started by the previous screen back into startActivitySync,
 * so screens are visited in the order the app opens them, up to four. giveSurfaces, printTexts and
 * shot each walk or draw the current decor view and share no state. Nothing is asserted: the run
 * fails only on an exception. It ends early, and passes, when there is no launch intent, no next
 * screen, or a screen class missing from the classpath.
 */
package br.com.eltara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches the app under Robolectric as Android does (the launcher intent from the package manager,
 * started through the instrumentation), follows the screens it opens, prints their texts and writes a
 * screenshot of each to target/start-N.png. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("START application: " + app.getClass().getName());
        // On a device the Facebook SDK's init provider does this before the app starts; no provider runs here.
        FacebookSdk.sdkInitialize(app);
        // A phone always has an ANDROID_ID (the editor compares the signed-in user's device with it); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null intent means the package has no launcher activity or the last screen started
        // nothing; either case ends the loop.
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            try {
                // Loading the class first turns an activity missing from the classpath into a
                // printed message and a normal return, rather than a failure inside
                // startActivitySync.
                Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("START screen " + screen + " not in the build yet: " + e.getMessage());
                return;
            }
            Activity activity = InstrumentationRegistry.getInstrumentation().startActivitySync(intent);
            // Surfaces are handed over before the looper runs, so their listeners can react while
            // the screen is being idled.
            giveSurfaces(activity.getWindow().getDecorView());
            // Runs up to 20 steps of 500 ms, 10 s of looper time in all. It stops early once the
            // screen is finishing or has started another activity. peekNextStartedActivity leaves
            // the intent queued for getNextStartedActivity below.
            for (int i = 0; i < 20 && !activity.isFinishing() && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("START screen " + screen + ": " + activity.getClass().getName());
            printTexts(root);
            shot(root, new File("target/start-" + screen + ".png"));
            // getNextStartedActivity consumes the queued intent, which becomes the next screen; a
            // null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** No compositor runs here: hand each video view a surface, as a device's display would. */
    private static void giveSurfaces(View view) {
        // Only a TextureView that has no surface yet and has a listener gets one: a new
        // SurfaceTexture on texture name 0, reported as 1080 by 1920. Views that already hold a
        // surface are skipped, so a listener is not called twice.
        if (view instanceof TextureView && !((TextureView) view).isAvailable()
                && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        }
        // Recursing into every child reaches views nested at any depth, in depth-first order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible. Buttons and EditTexts are
        // printed too, since they are TextView subclasses.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void shot(View root, File file) throws Exception {
        // A window that has not been laid out reports a size of 0; the 1080 by 1920 fallback keeps
        // createBitmap from failing on a zero size.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist. The quality value 100
        // has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
