/*
 * Checks that the editor screen watches the signed-in user's Firestore document and reacts to
 * changes made after it opens. The test creates an account, writes a user document tied to the
 * device id device-1 and builds the editor. Setting a ban date is expected to start the ban screen
 * while keeping the session. Clearing the ban and moving the device id elsewhere is expected to
 * end the session and detach the listener.
 */
package br.com.eltara.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;

import br.com.eltara.BanActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.facebook.FacebookSdk;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The editor watches the signed-in user's document: a ban opens the ban screen, a sign-in elsewhere ends the session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionWatchTest {

    /**
     * Twenty rounds of 100 ms of looper time and 10 ms of real sleep, so the document listener's
     * callbacks arrive before the assertions.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void banOpensTheBanScreenAndAnotherDeviceEndsTheSession() throws Exception {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        // The Android ID matches the deviceId written into the user document below, so at first
        // the session belongs to this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("gil@example.com", "secret1");
        idle();
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.loginState = LoginStep.LOGIN_OK;
        UserFirestoreDTO user = new UserFirestoreDTO("Gil", "gil@example.com");
        user.setUid(AuthManager.instance.session.getUserId());
        user.setDeviceId("device-1");
        AuthManager.instance.user = user;
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        idle();

        // Right after opening, with no ban and a matching device, the editor starts no other
        // screen.
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).setup().get();
        idle();
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Setting the ban date to the current time is expected to start the ban screen, while the
        // session itself stays logged in.
        FirestoreRepository.getInstance().userDocument().update(UserFirestoreDTO.DATE_BAN, new Timestamp(new Date()));
        idle();
        assertEquals(BanActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthManager.instance.session.isLoggedIn());

        // A single update clears the ban and changes the device id, so only the other-device rule
        // can fire: the editor shows that toast, signs out and removes its listener.
        FirestoreRepository.getInstance().userDocument().update(UserFirestoreDTO.DATE_BAN, null,
                UserFirestoreDTO.DEVICE_ID, "device-2");
        idle();
        assertEquals(editor.getString(R.string.alert_login_another_device), ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.instance.session.isLoggedIn());
        assertNull(editor.userListener);
    }
}
