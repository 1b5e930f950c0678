/*
 * Checks from the editor side that each tool button starts its screen correctly, then that the
 * editor responds to what those screens return. A table lists each button with the expected
 * activity class, request code and extra key, and one loop clicks each button and checks the
 * recorded start. The audio tool goes through a panel first, and its simulated RESULT_OK, given
 * after the database row is changed directly, must make the editor reload its project. The second
 * test signs a user in with a matching device id, so the editor registers userListener, and checks
 * that logging out from the profile screen removes it.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.data.dao.DatabaseHelper;

import br.com.eltara.AudioActivity;
import br.com.eltara.CameraFXActivity;
import br.com.eltara.ColorAdjustActivity;
import br.com.eltara.CropActivity;
import br.com.eltara.GaleriaActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.OverlayActivity;
import br.com.eltara.OverlayTextActivity;
import br.com.eltara.ParallaxEffectActivity;
import br.com.eltara.ProfileActivity;
import br.com.eltara.SaveActivity;
import br.com.eltara.SkyActivity;
import br.com.eltara.free.R;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talranix.eltara.core.beans.Projeto;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each tool button of the editor opens its screen with its request code and the project under
 * the key that screen reads; a tool screen's RESULT_OK makes the editor reload the project.
 * No tool button of the editor is behind the paywall: the paid options are checked inside the
 * screens (crop, camera, save). The profile button opens the profile; after a log-out there the
 * editor no longer watches the user's document.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolButtonsTest {

    /** Button, screen, request code (-1: startActivity), project key (null: none). */
    private static final Object[][] BUTTONS = {
            {R.id.btCrop, CropActivity.class, 7, "PROJETO"},
            {R.id.btSky, SkyActivity.class, -1, "PROJETO_ID"},
            {R.id.btOverlay, OverlayActivity.class, -1, "PROJETO_ID"},
            {R.id.btCameraFX, CameraFXActivity.class, 12, "id_projeto"},
            {R.id.btParallax, ParallaxEffectActivity.class, 11, "PROJETO"},
            {R.id.btTextIn, OverlayTextActivity.class, -1, "PROJETO"},
            {R.id.btColorAdjust, ColorAdjustActivity.class, 6, "PROJETO"},
            {R.id.btSave, SaveActivity.class, -1, "PROJETO"},
            {R.id.btGaleria, GaleriaActivity.class, JavaActivity.REQUEST_OPEN_PROJECT, null},
    };

    /**
     * Idling after the click lets any work the click posted run, including the start of the next
     * activity.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachToolButtonOpensItsScreen() throws Exception {
        long id = EditorTestSupport.storedProject(EditorTestSupport.photo("buttons.png"));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", id).commit();
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();
        EditorTestSupport.idleUntil(editor::isProjectReady);
        ShadowActivity shadow = shadowOf(editor);
        View root = editor.getWindow().getDecorView();

        for (Object[] b : BUTTONS) {
            // The button's resource name becomes the message of every assertion for this row, so a
            // failure names the button.
            String name = editor.getResources().getResourceEntryName((Integer) b[0]);
            click(root, (Integer) b[0]);
            // The consumed start belongs only to this button, so an earlier button's start cannot
            // satisfy a later row.
            ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
            assertNotNull(name + " opened nothing", opened);
            assertEquals(name, ((Class<?>) b[1]).getName(), opened.intent.getComponent().getClassName());
            // A plain startActivity is recorded with request code -1, which is why those rows use
            // -1.
            assertEquals(name, b[2], opened.requestCode);
            if (b[3] == null) {
                continue;
            }
            // The colour screen takes the whole project, the others its id.
            Object extra = opened.intent.getExtras().get((String) b[3]);
            // A Projeto extra is compared by its id, and any other extra is compared as the long
            // id itself.
            assertEquals(name, id, extra instanceof Projeto ? ((Projeto) extra).id : extra);
        }

        // Audio: the tool button opens the audio panel, whose "select audio" opens the screen.
        click(root, R.id.btAudio);
        // peek does not consume, and null proves the audio tool button started no activity by
        // itself.
        assertNull(shadow.peekNextStartedActivityForResult());
        click(editor.findViewById(R.id.audio_select), R.id.grupoSelecioneAudio);
        ShadowActivity.IntentForResult audio = shadow.getNextStartedActivityForResult();
        assertEquals(AudioActivity.class.getName(), audio.intent.getComponent().getClassName());
        assertEquals(5, audio.requestCode);
        // The audio screen gets the project id as a long extra; -1 is returned only if the extra
        // is missing.
        assertEquals(id, audio.intent.getLongExtra("PROJETO", -1));

        // The audio screen stores its change and answers RESULT_OK: the editor reloads the project.
        ContentValues values = new ContentValues();
        values.put("descricao", "Renamed");
        // The row is changed behind the editor's back, so the new name can only reach
        // editor.projeto through a reload.
        DatabaseHelper.getInstance().getWritableDatabase()
                .update("tb_projeto", values, "id = ?", new String[] {String.valueOf(id)});
        Projeto before = editor.projeto;
        shadow.receiveResult(audio.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The identity check requires a newly loaded Projeto object, not the old one changed in
        // place.
        assertFalse(before == editor.projeto);
        assertEquals("Renamed", editor.projeto.name);
    }

    @Test
    public void profileButtonOpensTheProfileWhoseLogOutEndsTheUserWatch() throws Exception {
        // A phone has an ANDROID_ID, which the editor compares with the user's device.
        Context app = RuntimeEnvironment.getApplication();
        FacebookSdk.sdkInitialize(app);
        // The ANDROID_ID is set to the same value as the deviceId written into the user's document
        // below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone1");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("profile@example.com", "secret123");
        // Idling lets the account creation complete before getCurrentUser is read.
        shadowOf(Looper.getMainLooper()).idle();
        DocumentReference user = FirebaseFirestore.getInstance().collection("user")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        user.set(Collections.singletonMap("deviceId", "phone1"));
        try {
            JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();
            // With a signed-in user, the editor registers a listener on the user's document when
            // it is created.
            assertNotNull(editor.userListener);
            click(editor.getWindow().getDecorView(), R.id.btProfile);
            ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(ProfileActivity.class.getName(), opened.intent.getComponent().getClassName());

            // Log out on the access-data screen: the profile signs out and closes.
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened.intent).setup().get();
            click(profile.getWindow().getDecorView(), R.id.bt_access_data_at_profile);
            // The profile answers what the access-data screen returns, and after that answer it
            // must be finishing.
            shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), 17001, null);
            assertTrue(profile.isFinishing());
            // The editor resumes with RESULT_CANCELED, and userListener is null because the user
            // is now signed out.
            shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
            assertNull(editor.userListener);
        } finally {
            // Signing out and deleting the document keeps this user from leaking into later tests.
            FirebaseAuth.getInstance().signOut();
            user.delete();
        }
    }
}
