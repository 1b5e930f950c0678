/*
 * Drives the app from its launcher intent. The first test signs in by e-mail, first with a wrong
 * password and then the right one, and relays the login screen's result back to the splash by
 * hand. It then signs out and starts again, to show that a cancelled login ends the splash with
 * nothing more started. The second stores an older terms version on the user than the remote
 * parameters give and expects the terms screen before the editor. The last feeds a failed task to
 * the campaign listener.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import app.billing.AuthManager;
import app.billing.CampaignChecker;
import app.billing.CampaignCompleteListener;

import br.com.eltara.AberturaActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.LoginActivity;
import br.com.eltara.UpdateTermsActivity;
import br.com.eltara.accounts.LoginTest;
import br.com.eltara.free.R;

import com.facebook.FacebookSdk;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher intent opens the splash, which plays its intro and reads the remote
 * parameters, then opens the editor for a signed-in user (the terms screen above it when the terms
 * changed) and otherwise the login screen, whose sign-in it turns into the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStartTest {

    @Before
    public void setUp() {
        // The Facebook SDK is started for every test, and a fixed ANDROID_ID gives the device id
        // stored with a signed-in user a known value.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void signInFromTheStartLandsInTheEditorAndBackLeavesTheApp() throws Exception {
        LoginTest.account("eli@example.com", "secret1", null);
        AberturaActivity splash = EditorTestSupport.launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.email_logup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.input_email_txt)).setText("eli@example.com");
        try {
            ((EditText) login.findViewById(R.id.input_password_txt)).setText("wrong12");
            login.findViewById(R.id.email_button_sigin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The wrong password leaves the login screen open.
            assertFalse(login.isFinishing());
            ((EditText) login.findViewById(R.id.input_password_txt)).setText("secret1");
            login.findViewById(R.id.email_button_sigin).performClick();
            // With the right password the login screen finishes, and its result code is handed to
            // the splash through receiveResult.
            EditorTestSupport.idleUntil(login::isFinishing);
            shadowOf(splash).receiveResult(next, shadowOf(login).getResultCode(), null);
            // That result makes the splash finish and start the editor.
            assertTrue(splash.isFinishing());
            assertEquals(JavaActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The sign-out runs even when an assertion fails, so the second launch below always
            // starts signed out.
            AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        }
        AberturaActivity again = EditorTestSupport.launch();
        // Cancelling the login screen that the new splash opened, as Back would, makes the splash
        // finish and start nothing more.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void outdatedTermsShowAboveTheEditor() throws Exception {
        EditorTestSupport.signIn("ana@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The user's stored versionTermsUse is "1" while the keyParameters document names "2";
        // this mismatch sends the terms screen first.
        FirebaseFirestore.getInstance().collection("user").document(uid).update("versionTermsUse", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("versionTermsUse", "2");
        FirebaseFirestore.getInstance().collection("keyParameters").document("current").set(params);
        try {
            AberturaActivity splash = EditorTestSupport.launch();
            EditorTestSupport.idleUntil(splash::isFinishing);
            // The terms screen is started before the editor, so it comes off the queue first.
            assertEquals(UpdateTermsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals(JavaActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Removes the parameters document and signs out, whatever the outcome.
            FirebaseFirestore.getInstance().collection("keyParameters").document("current").delete();
            AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void aFailedCampaignQueryLeavesTheBannerHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = new View(activity);
        banner.setVisibility(View.GONE);
        // The listener receives a task that has already failed, and the banner, which starts GONE,
        // must stay GONE.
        new CampaignCompleteListener(CampaignChecker.getInstance(activity), Calendar.getInstance(), activity, banner, null)
                .onComplete(Tasks.forException(new Exception("no network")));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
