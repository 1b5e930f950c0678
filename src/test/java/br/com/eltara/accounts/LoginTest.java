package br.com.eltara.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;
import app.ui2.Prefs;

import br.com.eltara.BanActivity;
import br.com.eltara.LoginActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The login screen's routing by the saved LoginStep. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signOut();
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.createGuestUser(RuntimeEnvironment.getApplication());
        idle();
    }

    /** An account with its user document stored under its uid; signed out afterwards. */
    static UserFirestoreDTO account(String email, String password, Date ban) throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        UserFirestoreDTO user = new UserFirestoreDTO("Ana", email);
        user.setUid(AuthManager.instance.session.getUserId());
        user.setEmailVerified(true);
        user.setDateBan(ban);
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        FirebaseAuth.getInstance().signOut();
        idle();
        return user;
    }

    static LoginActivity signIn(String email, String password) throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        LoginActivity a = c.get();
        a.findViewById(R.id.email_logup).performClick();
        ((EditText) a.findViewById(R.id.input_email_txt)).setText(email);
        ((EditText) a.findViewById(R.id.input_password_txt)).setText(password);
        a.findViewById(R.id.email_button_sigin).performClick();
        idle();
        return a;
    }

    @Test
    public void savedStepVerifyEmailOpensTheValidationScreen() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dan@example.com", "secret1");
        idle();
        AuthManager.instance.setLoginState(LoginStep.VERIFYEMAIL, RuntimeEnvironment.getApplication());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.validationEmailScreen.getVisibility());
        assertEquals("dan@example.com", a.userEmailView.getText().toString());
    }
}
