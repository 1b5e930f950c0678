/*
 * Robolectric tests of the sign-in screens built on AuthManager's static instance and the
 * FirebaseAuth and Firestore clients. Each test starts signed out with a fresh session and a guest
 * user. It then builds LoginActivity, LogupEmailActivity or BanActivity, drives it through clicks,
 * text fields or delivered activity results, and reads back the session, the stored user document,
 * error texts and toasts. Every step that starts asynchronous work is followed by idle. The
 * helpers account, followVerificationLink, signIn and createdProfile act on whichever user is
 * signed in when they run, so their order within a test matters.
 */
package br.com.eltara.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;

import br.com.eltara.BanActivity;
import br.com.eltara.LoginActivity;
import br.com.eltara.LogupEmailActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, e-mail verification, sign-in and its refusals, the ban screen and the routing by the saved LoginStep. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs 20 rounds of 100 ms of looper time, each followed by a 10 ms real sleep. The sleep
     * gives work finishing on other threads time to post its callbacks to the main looper before
     * the next round.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The Facebook SDK is initialised before any LoginActivity is built and before the social
        // test reads FacebookSdk.getApplicationId.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // Robolectric's settings hold no ANDROID_ID, so a fixed one is stored before any screen
        // reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        // AuthManager.instance is static and outlives each test, so signing out, replacing the
        // session and creating the guest user reset what the previous test left behind.
        FirebaseAuth.getInstance().signOut();
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.createGuestUser(RuntimeEnvironment.getApplication());
        idle();
    }

    /** The user follows the link of the verification e-mail (no public call of the sign-in service does this). */
    public static void followVerificationLink() throws Exception {
        // Needs a signed-in user: with none, user is null and reading the instance field throws
        // NullPointerException. The private fields account and emailVerified are found by name
        // through reflection, so NoSuchFieldException is thrown if those classes change.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Field account = FirebaseUser.class.getDeclaredField("account");
        account.setAccessible(true);
        Object a = account.get(user);
        Field verified = a.getClass().getDeclaredField("emailVerified");
        verified.setAccessible(true);
        // The flag is set on the object that getCurrentUser returned, in place.
        verified.setBoolean(a, true);
    }

    /** A verified account with its user document stored under its uid; signed out afterwards. */
    public static UserFirestoreDTO account(String email, String password, Date ban) throws Exception {
        // Creating the account also signs it in, which is why the uid is read from the session
        // just below.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        followVerificationLink();
        UserFirestoreDTO user = new UserFirestoreDTO("Ana", email);
        user.setUid(AuthManager.instance.session.getUserId());
        user.setEmailVerified(true);
        // A null ban date leaves the account free; a date, as in the ban test, sends its sign-in
        // to the ban screen.
        user.setDateBan(ban);
        // userDocument is called without a uid while the new account is still the signed-in user,
        // and the sign-out comes only after this write.
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        FirebaseAuth.getInstance().signOut();
        idle();
        return user;
    }

    static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    /**
     * Builds a new LoginActivity for each attempt, so any error texts checked afterwards belong to
     * this attempt alone. email_logup is clicked before the fields are filled. Because the final
     * click is followed by idle, the returned activity has already handled the answer.
     */
    static LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        click(a.findViewById(R.id.email_logup));
        ((EditText) a.findViewById(R.id.input_email_txt)).setText(email);
        ((EditText) a.findViewById(R.id.input_password_txt)).setText(password);
        click(a.findViewById(R.id.email_button_sigin));
        return a;
    }

    @Test
    public void savedStepRoutesToValidationOrToProfileCompletion() throws Exception {
        // Only the auth account exists here, with no user document, so the saved step alone
        // decides what setup shows.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dan@example.com", "secret1");
        idle();
        AuthManager.instance.setLoginState(LoginStep.VERIFYEMAIL, RuntimeEnvironment.getApplication());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With VERIFYEMAIL, setup shows the validation screen with the signed-in e-mail.
        assertEquals(View.VISIBLE, a.validationEmailScreen.getVisibility());
        assertEquals("dan@example.com", a.userEmailView.getText().toString());

        AuthManager.instance.setLoginState(LoginStep.COMPLETEPROFILE, RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With COMPLETEPROFILE, setup immediately starts LogupEmailActivity for a result, with
        // request code 9002.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LogupEmailActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(9002, next.requestCode);
    }

    @Test
    public void aProfileTakenFromAnAccountWithoutPhotoStoresNoPhotoUrl() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("noa@example.com", "secret1");
        idle();
        UserFirestoreDTO user = new UserFirestoreDTO();
        // fromUserAuth copies from the session of an e-mail account, which has no photo. get
        // returns null whether the key is missing or maps to null, so either passes.
        user.fromUserAuth(AuthManager.instance.session);
        assertNull(user.toMap().get(UserFirestoreDTO.PHOTO_URL));
    }

    @Test
    public void signUpThenVerifyTheEmailThenSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up button starts LogupEmailActivity for a result with request code 9005; that
        // intent is reused to build the next screen.
        click(login.findViewById(R.id.btn_email_signup));
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9005, next.requestCode);

        LogupEmailActivity logup = Robolectric.buildActivity(LogupEmailActivity.class, next.intent).setup().get();
        ((EditText) logup.findViewById(R.id.input_name_txt)).setText("Eva");
        ((EditText) logup.findViewById(R.id.input_lastname_txt)).setText("Lima");
        ((EditText) logup.findViewById(R.id.input_logup_email)).setText("eva@example.com");
        ((EditText) logup.findViewById(R.id.input_logup_password)).setText(" pass 1 ");
        ((CheckBox) logup.findViewById(R.id.checkbox_term_use)).setChecked(true);
        ((CheckBox) logup.findViewById(R.id.checkbox_priv_policy)).setChecked(true);
        // Registering with both boxes checked finishes with RESULT_OK and leaves the new user
        // signed in, so the session's uid below is that user's.
        click(logup.findViewById(R.id.register_btn));
        assertTrue(logup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logup).getResultCode());
        String uid = AuthManager.instance.session.getUserId();
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        // The document is read back through the task listener; doc[0] is set only after idle lets
        // the task complete, and its id must equal the uid.
        FirestoreRepository.getInstance().userDocument().get().addOnCompleteListener(t -> doc[0] = t.getResult());
        idle();
        assertEquals("Eva", doc[0].get("name"));
        assertEquals(uid, doc[0].getId());

        // back on the login screen: the e-mail waits for its verification
        shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, login.validationEmailScreen.getVisibility());
        // This first click comes before the link is followed, so the screen stays open and shows
        // the validation toast; after followVerificationLink, the same click finishes with
        // RESULT_OK.
        click(login.findViewById(R.id.button_done_email_validation_in_login));
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.validation_email_toast), ShadowToast.getTextOfLatestToast());
        followVerificationLink();
        click(login.findViewById(R.id.button_done_email_validation_in_login));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // a later sign-in with the same password, spaces and all
        AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        idle();
        LoginActivity again = signIn("eva@example.com", " pass 1 ");
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The signed-in uid matches the one created at sign-up, and the saved step becomes
        // LOGIN_OK.
        assertEquals(uid, AuthManager.instance.user.getUid());
        assertEquals(LoginStep.LOGIN_OK, AuthManager.instance.loginState);
    }

    @Test
    public void anUnreadableStoredUserFallsBackToAGuestWhenTheSessionIsRestored() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fay@example.com", "secret1");
        idle();
        // commit writes synchronously, so restoreSession reads the broken JSON stored under
        // userDTO.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.preference_file_key), 0)
                .edit().putString("userDTO", "{\"name\": [").commit();
        // The user is cleared so restoreSession cannot keep the object already in memory.
        AuthManager.instance.user = null;
        AuthManager.restoreSession(RuntimeEnvironment.getApplication());
        // The unreadable value falls back to the guest uid -1. The session still counts as logged
        // in, because the account created above is still signed in.
        assertEquals("-1", AuthManager.instance.user.getUid());
        assertTrue(AuthManager.instance.session.isLoggedIn());
    }

    @Test
    public void signInRefusesEmptyFieldsUnknownUsersAndWrongPasswords() throws Exception {
        // The account is created, verified and signed out first, so every attempt below starts
        // from a signed-out state.
        account("bia@example.com", "secret1", null);
        LoginActivity a = signIn("", "");
        assertEquals(a.getString(R.string.email_filling_validation), a.inputLayoutEmail.getError().toString());
        assertEquals(a.getString(R.string.password_txt_validation), a.inputLayoutPassword.getError().toString());

        a = signIn("nobody@example.com", "secret1");
        // An unknown e-mail shows error_invalid_email on the password field, not the e-mail field;
        // a wrong password shows error_invalid_credential on that same field.
        assertEquals(a.getString(R.string.error_invalid_email), a.inputLayoutPassword.getError().toString());
        a = signIn("bia@example.com", "wrong12");
        assertEquals(a.getString(R.string.error_invalid_credential), a.inputLayoutPassword.getError().toString());
        // None of the failed attempts finishes the screen or signs anyone in.
        assertFalse(a.isFinishing());
        assertFalse(AuthManager.instance.session.isLoggedIn());
    }

    /** An e-mail of spaces only is refused as empty, as the empty field is; nothing is sent to the sign-in service. */
    @Test
    public void signInRefusesAnEmailOfOnlySpaces() throws Exception {
        LoginActivity a = signIn("   ", "secret1");
        assertEquals(a.getString(R.string.email_filling_validation), a.inputLayoutEmail.getError().toString());
        assertFalse(a.isFinishing());
        assertFalse(AuthManager.instance.session.isLoggedIn());
    }

    @Test
    public void bannedUserIsSentToTheBanScreenWhoseExitSignsOut() throws Exception {
        // A ban date of now is enough to take the ban path.
        account("cid@example.com", "secret1", new Date());
        LoginActivity a = signIn("cid@example.com", "secret1");
        // A banned sign-in finishes with RESULT_CANCELED rather than RESULT_OK and starts
        // BanActivity; the ban screen is then built from that intent.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        Intent ban = shadowOf(a).getNextStartedActivity();
        assertEquals(BanActivity.class.getName(), ban.getComponent().getClassName());

        BanActivity screen = Robolectric.buildActivity(BanActivity.class, ban).setup().get();
        // btnExit signs out, returns the user to the guest uid -1 and starts LoginActivity.
        click(screen.findViewById(R.id.btnExit));
        assertFalse(AuthManager.instance.session.isLoggedIn());
        assertEquals("-1", AuthManager.instance.user.getUid());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The profile a first social sign-in created under the signed-in uid (the rules let its owner read it). */
    static DocumentSnapshot createdProfile(LoginActivity a) throws Exception {
        // Must run while the new social user is still signed in, since userDocument reads that
        // user's document. SUPPORT_KEY must be exactly 6 characters long, and DATE_USER_TERMS must
        // be set.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirestoreRepository.getInstance().userDocument().get().addOnCompleteListener(t -> doc[0] = t.getResult());
        idle();
        assertEquals(6, ((String) doc[0].get(UserFirestoreDTO.SUPPORT_KEY)).length());
        assertNotNull(doc[0].get(UserFirestoreDTO.DATE_USER_TERMS));
        return doc[0];
    }

    /**
     * Social sign-in, answered through the libraries' results: a first Google or Facebook sign-in is denied the
     * missing profile and creates it; a returning user signs in; Huawei without HMS Core fails.
     */
    @Test
    public void firstSocialSignInsCreateTheProfileAndHuaweiFailsWithoutHmsCore() throws Exception {
        // The claims JSON is Base64url-encoded and placed as the middle of three dot-separated
        // parts, the shape of an ID token, from which the e-mail and name are read.
        String claims = Base64.getUrlEncoder().encodeToString("{\"email\":\"ivy@example.com\",\"name\":\"Ivy\"}".getBytes());
        GoogleSignInAccount google = GoogleSignInAccount.zaa("g-1", "h." + claims + ".s", "ivy@example.com", "Ivy", null, null, null,
                Long.MAX_VALUE, "g-1", new HashSet<>());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // google_btn1 starts the account chooser for a result with request code 9001; the account
        // is then returned with RESULT_OK as if it had been picked.
        click(a.findViewById(R.id.google_btn1));
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9001, chooser.requestCode);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", google));
        idle();
        DocumentSnapshot profile = createdProfile(a);
        assertEquals("Ivy", profile.get("name"));
        assertEquals("ivy@example.com", profile.get("email"));
        AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        idle();

        // The token uses FacebookSdk.getApplicationId, which works because of the initialisation
        // in setUp. Granted permissions are taken from the token, and none are declined.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-1", Arrays.asList("email", "public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        LoginResult result = new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet());
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a.findViewById(R.id.fb_btn1));
        // The click starts the Facebook login under the library's login request code. The result
        // is then passed directly to loginResultHolder.onSuccess instead of going through
        // onActivityResult.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.loginResultHolder.onSuccess(result);
        idle();
        String uid = createdProfile(a).getId();
        AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        idle();
        // Giving the same result to a new screen acts as a returning user: it finishes with
        // RESULT_OK under the uid created the first time.
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.loginResultHolder.onSuccess(result);
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(uid, AuthManager.instance.user.getUid());

        AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        // Clearing the toasts ensures the one checked below comes from the Huawei attempt.
        ShadowToast.reset();
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a.findViewById(R.id.huawei_login));
        ShadowActivity.IntentForResult hms = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9006, hms.requestCode);
        // A RESULT_CANCELED answer to request 9006 ends in the generic_exception toast; the screen
        // stays open and nobody is signed in.
        shadowOf(a).receiveResult(hms.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(a.getString(R.string.generic_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(AuthManager.instance.session.isLoggedIn());
    }
}
