/*
 * Robolectric tests for ColorAdjustActivity, each started from a Projeto with id 9 built around a
 * flat grey 40x30 PNG. Both tests drive the screen through two helpers: drag fires the slider's
 * change listener as if a user moved it, and click performs a click and then drains the main
 * looper. The first test checks that the controls fit on a tall phone screen and which files
 * confirm writes. The second checks that cancel resets only the selected tool's value.
 */
package br.com.eltara.imgtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import br.com.eltara.ColorAdjustActivity;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Projeto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorAdjustTest {

    /**
     * The photo on disk is named 9.png to match project id 9. The first test expects the backup
     * 9_backup.png to be written beside it.
     */
    private File photo;
    private ColorAdjustActivity screen;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPUImage asks for OpenGL ES 2 before it starts
        ConfigurationInfo gl = new ConfigurationInfo();
        // Android packs the major GL ES version into the upper 16 bits, so 0x20000 declares ES 2.0
        // for the shadowed ActivityManager.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Every channel is 100, so the red channel can be checked at any pixel: 100 in the backup
        // and about 228 after brightening.
        b.eraseColor(Color.rgb(100, 100, 100));
        photo = new File(app.getFilesDir(), "9.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Projeto project = new Projeto("t", "n", b, Uri.fromFile(photo));
        project.id = 9;
        screen = Robolectric.buildActivity(ColorAdjustActivity.class,
                new Intent(app, ColorAdjustActivity.class).putExtra("PROJETO", project)).setup().get();
    }

    private void drag(int progress) {
        // Calling the listener with fromUser true stands for a real drag. setProgress alone
        // reports fromUser false.
        shadowOf(screen.seekValue).getOnSeekBarChangeListener().onProgressChanged(screen.seekValue, progress, true);
    }

    /** Clicks as a user would: ButterKnife takes one click per main-loop turn. */
    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Under the preview the slider, OK, cancel and the tool tabs show whole; confirm keeps the unadjusted image
     *  as the backup and saves the brightened one in its place. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void confirmWritesAdjustedImageAndBackup() throws Exception {
        // Lets 100 ms of posted layout work run before the views are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : new int[]{R.id.seekConfigCor, R.id.confirm_button, R.id.cancel_colors_adjust,
                R.id.tv_original_colors_adjust, R.id.tv_blur_colors_adjust, R.id.iv_bullet_matiz_project_image}) {
            Rect shown = new Rect();
            // A view counts as fully shown only when its visible rectangle is as tall as the view
            // itself, so a control clipped at the screen's bottom fails here.
            assertTrue(screen.findViewById(id).getGlobalVisibleRect(shown) && shown.height() == screen.findViewById(id).getHeight());
        }
        drag(75);
        click(R.id.confirm_button);
        // Blocks for up to 20 s until the save task finishes and throws on timeout. The idle that
        // follows delivers anything the task posted back to the main thread.
        screen.colorAdjustTask.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        File backup = new File(photo.getParentFile(), "9_backup.png");
        assertEquals(100, Color.red(BitmapFactory.decodeFile(backup.getPath()).getPixel(5, 5)));
        // brightness 0.5 adds half of full scale
        assertEquals(228, Color.red(BitmapFactory.decodeFile(photo.getPath()).getPixel(5, 5)), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** Cancel puts back only the selected tool: hue returns to 0, saturation keeps its value. */
    @Test
    public void cancelResetsOnlyTheSelectedTool() {
        click(R.id.tv_saturação_colors_adjust);
        drag(100);
        click(R.id.tv_matiz_colors_adjust);
        drag(100);
        click(R.id.cancel_colors_adjust);

        // Cancel on the hue tool put hue back to 0. Saturation keeps 2, the value the drag to 100
        // gave it while that tool was selected, and the slider shows 50 afterwards.
        assertEquals(0f, screen.matizValue, 0f);
        assertEquals(2f, screen.saturationValue, 0f);
        assertEquals(50, screen.seekValue.getProgress());
    }
}
