/*
 * Signs up a user, puts a signed-in session and its user document in place, then enters an order
 * number on the promo screen and confirms it. After the looper runs, the test checks the field's
 * error, the screen's static count of wrong attempts and the confirm button. It also checks that
 * the stored user document was not marked standardUser.
 */
package br.com.eltara.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;

import br.com.eltara.PromoStandardActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Redeeming an order number that no order document has. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    /**
     * Twenty 100 ms advances of the main looper, 2 s of looper time, with short real sleeps so
     * that work on other threads can post back.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void unknownOrderIdIsRefusedAndGrantsNothing() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("promo@example.com", "secret1");
        idle();
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.loginState = LoginStep.LOGIN_OK;
        UserFirestoreDTO user = new UserFirestoreDTO("Promo", "promo@example.com");
        user.setUid(AuthManager.instance.session.getUserId());
        AuthManager.instance.user = user;
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        idle();

        PromoStandardActivity a = Robolectric.buildActivity(PromoStandardActivity.class).setup().get();
        // wrongAttempts is static, so its count is read first and the test checks a rise by one
        // rather than an absolute value.
        int attempts = PromoStandardActivity.wrongAttempts;
        ((EditText) a.findViewById(R.id.input_order_id)).setText("ORDER-404");
        a.findViewById(R.id.btn_confirm_order_id).performClick();
        idle();

        assertEquals(a.getString(R.string.order_id_not_found_exception), a.inputOrderIDLayout.getError().toString());
        assertEquals(attempts + 1, PromoStandardActivity.wrongAttempts);
        assertFalse(a.confirmButton.isEnabled());
        Task<DocumentSnapshot> stored = FirestoreRepository.getInstance().userDocument().get();
        idle();
        // Boolean.TRUE.equals passes whether the field is absent, null or false, so only a stored
        // true fails.
        assertFalse(Boolean.TRUE.equals(stored.getResult().get("standardUser")));
    }
}
