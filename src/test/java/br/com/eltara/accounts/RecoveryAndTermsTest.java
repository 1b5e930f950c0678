/*
 * Runs the account screens under Robolectric, with each test starting signed out and with no key
 * parameters loaded. Each test first writes its accounts and Firestore documents and idles so the
 * writes land. It then drives the screen through clicks and checks toasts, view visibility, the
 * activity result and what was stored. The tests cover recovery started from the login screen,
 * accepting updated terms read from keyParameters, and the order in which the terms and privacy
 * links are looked up.
 */
package br.com.eltara.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;
import app.ui2.Prefs;

import br.com.eltara.LoginActivity;
import br.com.eltara.RecoveryPasswordActivity;
import br.com.eltara.TermsAndPolicyActivity;
import br.com.eltara.UpdateTermsActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.KeyParametersDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Password recovery, the acceptance of updated terms and the terms and privacy links. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryAndTermsTest {

    /**
     * Advances the main looper 20 times by 100 ms, 2 seconds of looper time in all, with 10 ms of
     * real sleep between steps, so results delivered from other threads also get run before the
     * next check.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Clicks and then idles, so the click's asynchronous work has finished before the assertions.
     */
    static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    @Before
    public void setUp() throws Exception {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        AuthManager.instance.keyParams = null;
        idle();
    }

    @Test
    public void recoverySendsTheResetMailOnlyToAKnownAddress() throws Exception {
        // Creates the account and signs out again, so the address is known to auth but no one is
        // signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lia@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_password_forgotten));
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        // The login screen starts recovery for a result with request code 9003; that intent then
        // opens the recovery screen.
        assertEquals(9003, next.requestCode);
        RecoveryPasswordActivity screen = Robolectric.buildActivity(RecoveryPasswordActivity.class, next.intent).setup().get();
        EditText email = screen.findViewById(R.id.txt_email_recover);

        // Three inputs in turn: a malformed address gets the valid-email toast, and a well-formed
        // but unknown one gets the invalid-email toast. Neither sets recoveryEmailSent.
        email.setText("lia@");
        click(screen.btnResetPassword);
        assertEquals(screen.getString(R.string.msg_pass_recovery_valid_email), ShadowToast.getTextOfLatestToast());
        email.setText("ned@example.com");
        click(screen.btnResetPassword);
        assertEquals(screen.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.recoveryEmailSent);

        // Only the known address sends the mail: the button hides and the message names the
        // address.
        email.setText("lia@example.com");
        click(screen.btnResetPassword);
        assertTrue(screen.recoveryEmailSent);
        assertEquals(View.GONE, screen.btnResetPassword.getVisibility());
        assertTrue(screen.msgPassRecovery.getText().toString().contains("lia@example.com"));
    }

    @Test
    public void updatedTermsNeedBothBoxesAndStoreTheCurrentVersions() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ivo@example.com", "secret1");
        idle();
        UserFirestoreDTO user = new UserFirestoreDTO("Ivo", "ivo@example.com");
        user.setUid(AuthManager.instance.session.getUserId());
        AuthManager.instance.user = user;
        // The user's document must exist for the update to write into. keyParameters holds
        // versions 7 and 3 for the screen to read.
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        Map<String, Object> params = new HashMap<>();
        params.put("versionTermsUse", "7");
        params.put("versionPrivacyPolicy", "3");
        FirebaseFirestore.getInstance().collection("keyParameters").document("current").set(params);
        idle();

        UpdateTermsActivity terms = Robolectric.buildActivity(UpdateTermsActivity.class).setup().get();
        assertEquals("Ivo", terms.txtUserName.getText().toString());
        ((CheckBox) terms.findViewById(R.id.checkbox_term_use_legal_info)).setChecked(true);
        click(terms.findViewById(R.id.continue_btn));
        assertEquals(View.VISIBLE, terms.termsErrorMsg.getVisibility());
        assertFalse(terms.isFinishing());

        ((CheckBox) terms.findViewById(R.id.checkbox_priv_policy_legal_info)).setChecked(true);
        // Checking the second box hides the error at once, before any click.
        assertEquals(View.GONE, terms.termsErrorMsg.getVisibility());
        click(terms.findViewById(R.id.continue_btn));
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertEquals(LoginStep.LOGIN_OK, AuthManager.instance.loginState);
        // A one-element array lets the listener lambda hand the snapshot back, since the lambda
        // cannot assign a local variable.
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirestoreRepository.getInstance().userDocument().get().addOnCompleteListener(t -> doc[0] = t.getResult());
        idle();
        // The document now carries the versions read from keyParameters.
        assertEquals("7", doc[0].get(UserFirestoreDTO.VERSION_TERMS));
        assertEquals("3", doc[0].get(UserFirestoreDTO.VERSION_PRIVACY_POLICY));
    }

    @Test
    public void acceptedTermsCloseTheScreenOnlyOnceTheCurrentVersionsAreRead() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eva@example.com", "secret1");
        idle();
        AuthManager.instance.user = new UserFirestoreDTO("Eva", "eva@example.com");
        AuthManager.instance.user.setUid(AuthManager.instance.session.getUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("versionTermsUse", "8");
        // Only the terms version is written here; the final check reads only that field.
        FirebaseFirestore.getInstance().collection("keyParameters").document("current").set(params);
        idle();

        UpdateTermsActivity terms = Robolectric.buildActivity(UpdateTermsActivity.class).setup().get();
        terms.checkTermsUse.setChecked(true);
        terms.checkPrivacyPolicy.setChecked(true);
        terms.findViewById(R.id.continue_btn).performClick();
        // the read is still on its way
        assertFalse(terms.isFinishing());
        // The result is still RESULT_CANCELED, an activity's default, until the read returns.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        // After idling, the listener has stored version 8 on the in-memory user and closed the
        // screen with RESULT_OK.
        idle();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertEquals("8", AuthManager.instance.user.getVersionTermsUse());
    }

    @Test
    public void termsLinksComeFromTheLoadedParametersElseTheStoredCopyElseTheDefaults() throws Exception {
        // With nothing loaded and nothing stored, the terms link opens the default address.
        TermsAndPolicyActivity screen = Robolectric.buildActivity(TermsAndPolicyActivity.class).setup().get();
        click(screen.findViewById(R.id.tv_hyperlink_access_terms_of_use));
        assertEquals("https://app-site.example/terms/", shadowOf(screen).getNextStartedActivity().getDataString());

        KeyParametersDTO stored = new KeyParametersDTO();
        stored.setLinkTermsUse("https://stored.example/terms");
        stored.setLinkPrivacyPolicy("https://stored.example/privacy");
        // Stores a parameters copy as Gson JSON under keyParametersDTO in the app's preference
        // file, while none is loaded in memory.
        screen.getSharedPreferences(screen.getString(R.string.preference_file_key), 0).edit()
                .putString("keyParametersDTO", Prefs.gson.toJson(stored)).commit();
        AuthManager.instance.keyParams = null;
        click(screen.findViewById(R.id.tv_hyperlink_access_privacy_policies));
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link opens with ACTION_VIEW on the stored copy's address.
        assertEquals("https://stored.example/privacy", privacy.getDataString());

        // The click above left keyParams non-null, loaded from the stored copy. Changing its terms
        // link shows that loaded parameters win over the stored copy.
        AuthManager.instance.keyParams.setLinkTermsUse("https://loaded.example/terms");
        click(screen.findViewById(R.id.tv_hyperlink_access_terms_of_use));
        assertEquals("https://loaded.example/terms", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
