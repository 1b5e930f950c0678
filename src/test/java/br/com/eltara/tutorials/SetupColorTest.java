/*
 * Opens the settings screen, picks a colour for the arrow tool through its ColorPickerDialog and
 * checks three places where the colour must show up: the preferences file, DisplayPrefs and the
 * arrow icon's tag.
 */
package br.com.eltara.tutorials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import app.media.DisplayPrefs;

import br.com.eltara.SetupActivity;
import br.com.eltara.free.R;
import br.com.eltara.views.dialog.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A colour picked for a tool in the settings is stored under the key DisplayPrefs reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupColorTest {

    @Test
    public void pickedArrowColourIsStoredAndReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Before any pick the arrow colour reads as yellow, so the green checked later can only
        // come from the pick.
        assertEquals(Color.YELLOW, DisplayPrefs.getArrowMotionColor(app));

        activity.findViewById(R.id.tool_label_arrow).performClick();
        // The click posts the dialog on the main looper, so the queue is drained before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The palette colour is set directly, with no touch input on the palette.
        dialog.palette.setColor(Color.GREEN);
        dialog.findViewById(R.id.btColorPickerOk).performClick();

        // The default of 0 is not green, so a missing key makes this assertion fail.
        assertEquals(Color.GREEN, app.getSharedPreferences(app.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("arrowMotionColor", 0));
        // Read back from the preferences, not from DisplayPrefs' cache.
        DisplayPrefs.arrowMotionColor = null;
        // Clearing the static cache forces getArrowMotionColor to load the colour from the stored
        // preference.
        assertEquals(Color.GREEN, DisplayPrefs.getArrowMotionColor(app));
        // The other tools keep their colours.
        assertEquals(Color.BLUE, DisplayPrefs.getDotMotionColor(app));
        // The arrow icon's tag holds the colour now applied to it.
        assertEquals(Color.GREEN, activity.ivArrowIcon.getTag());
    }
}
