/*
 * Checks the result codes the new-memory chooser returns. Each test grants the permissions, builds
 * the activity, clicks one button and then reads the finishing activity's result code from its
 * shadow.
 */
package br.com.eltara.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import br.com.eltara.NewMemoryOptionsActivity;
import br.com.eltara.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new-memory chooser answers 1 for the camera and 2 for the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMemoryOptionsTest {

    private static NewMemoryOptionsActivity chooserWithPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // All of these permissions are granted before the activity is created, so neither click
        // waits on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // setup() brings the chooser to the resumed state, so its buttons are laid out and
        // clickable.
        return Robolectric.buildActivity(NewMemoryOptionsActivity.class).setup().get();
    }

    @Test
    public void cameraAnswersOne() {
        NewMemoryOptionsActivity activity = chooserWithPermissions();
        activity.findViewById(R.id.btOpenCamera).performClick();
        assertTrue(activity.isFinishing());
        // The camera answers the raw code 1, which is neither RESULT_OK (-1) nor RESULT_CANCELED
        // (0).
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void galleryAnswersTwo() {
        NewMemoryOptionsActivity activity = chooserWithPermissions();
        activity.findViewById(R.id.btOpenGallery).performClick();
        assertTrue(activity.isFinishing());
        // The gallery answers the raw code 2.
        assertEquals(2, shadowOf(activity).getResultCode());
    }
}
