/*
 * Drives the profile screen and the screens it opens under Robolectric, against a signed-in user
 * whose Firestore document and purchase record setUp writes. Each test builds activities, clicks
 * through them with click(), and lets idle() flush the main looper so that asynchronous Firebase
 * callbacks land before it asserts. The user object is also installed as
 * AuthManager.instance.user, so a test changes what a screen shows by editing it before building
 * that screen. opened() keeps the intent of each screen started for a result, so a test can later
 * hand that screen's result back to the profile. tearDown signs out so the next test finds the
 * shared AuthManager singleton without a session.
 */
package br.com.eltara.accounts;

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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;
import app.model2.PlanTier;
import app.ui.GracePeriodDialog;

import br.com.eltara.AccessDataActivity;
import br.com.eltara.ProfileActivity;
import br.com.eltara.YourSubscriptionActivity;
import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.fragments.ConfirmDeleteAccount;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The profile and the screens it opens (subscription details, access data, deletion of the account) and the grace-period banner. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs 20 rounds, each advancing the main looper's clock by 100 ms and sleeping 10 ms of real
     * time so that work on other threads can post back to the main thread. That is about 2 s of
     * looper time and 200 ms of wall time per call, and anything posted later than that stays
     * queued.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Clicks synchronously and then drains the looper, so whatever the click starts, such as a
     * Firestore write or a dialog, has settled before the next assertion.
     */
    static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    /**
     * The same object as AuthManager.instance.user, so edits made to it are what the screens read.
     */
    UserFirestoreDTO user;

    /** A signed-in pro e-mail user whose last purchase, a monthly plan, is stored. */
    @Before
    public void setUp() throws Exception {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // Fixes the device's Android ID to a known value for the session.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The address carries System.nanoTime(), so every test creates a fresh account instead of
        // colliding with one made by an earlier test. The call is asynchronous, hence the idle()
        // that follows.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pro" + System.nanoTime() + "@example.com", "secret1");
        idle();
        // The Session is created only after sign-up has settled, so the uid it reports, which is
        // copied into the user below, belongs to the account just created.
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.loginState = LoginStep.LOGIN_OK;
        user = new UserFirestoreDTO("Rui", "rui@example.com");
        user.setSurName("Costa");
        user.setUid(AuthManager.instance.session.getUserId());
        user.setPlan(PlanTier.PRO.level);
        user.setLastPurchase("order-1");
        user.setNextExpirationDate(new Date(1908316800000L));
        AuthManager.instance.user = user;
        // The document is written from user.toMap(). Later edits to user change only the in-memory
        // copy unless a test writes them as well.
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        // Stored under purchases/order-1 to match the user's lastPurchase. Its product id
        // pro_monthly is what the store links below are expected to carry, and for this purchase
        // the screens are expected to show the monthly label.
        PurchaseDTO purchase = new PurchaseDTO("pkg", "order-1", "token", "pro_monthly", null, null, "P1M");
        purchase.setPurchaseDate(new Date(1876780800000L));
        FirestoreRepository.getInstance().userDocument().collection("purchases").document("order-1").set(purchase.toMap());
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Signs the shared singleton out so the next test starts without a session.
        AuthManager.instance.signOut(RuntimeEnvironment.getApplication());
        idle();
    }

    /**
     * The intent of the screen last opened by opened(), kept so a test can deliver that screen's
     * result back to the profile with receiveResult.
     */
    Intent lastOpened;

    <T extends Activity> T opened(Activity from, int button, Class<T> screen) throws Exception {
        // Clicks the button, asserts that the caller started the expected screen for a result, and
        // builds that screen from the very intent it was given, so the extras the caller put on it
        // reach the new screen. The screen is returned once the looper has settled.
        click(from.findViewById(button));
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        lastOpened = next.intent;
        T started = Robolectric.buildActivity(screen, next.intent).setup().get();
        idle();
        return started;
    }

    @Test
    public void profileAndSubscriptionScreenShowTheLastPurchase() throws Exception {
        // With no last purchase the profile must hide the plan period. Only the in-memory user
        // changes here; the Firestore document still names order-1.
        user.setLastPurchase(null);
        ProfileActivity free = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        assertFalse(free.tvPeriodPlanLabel.isShown());
        // Restoring the purchase id before building a second profile makes that profile load the
        // stored monthly purchase.
        user.setLastPurchase("order-1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        String monthly = profile.getString(R.string.plan_monthly);
        assertEquals(View.VISIBLE, profile.llSubscriptionDetailsInfo.getVisibility());
        assertEquals(monthly, profile.tvPeriodPlanLabel.getText().toString());
        assertEquals(View.VISIBLE, profile.txt_automatic_renewal_status.getVisibility());

        YourSubscriptionActivity screen = opened(profile, R.id.bt_your_subscription_at_profile, YourSubscriptionActivity.class);
        assertEquals(View.VISIBLE, screen.groupSubscriptionInfo.getVisibility());
        assertEquals(monthly, screen.tvPeriodPlanLabel.getText().toString());
        // Checks only the year at the end of each date text, so the date format can change without
        // breaking the test.
        assertTrue(screen.tvObtainedOn.getText().toString().endsWith("2029"));
        assertTrue(screen.tvAvailableUntil.getText().toString().endsWith("2030"));
        assertEquals(View.VISIBLE, screen.groupUpgradePlan.getVisibility());
        // not renewing: ticking the box leads to the store's page of this subscription
        assertEquals(View.VISIBLE, screen.ll_click_area_checkbox_auto_renewal.getVisibility());
        // The tick is expected to start a plain VIEW intent whose data carries the purchase's
        // product id, the pro_monthly written in setUp.
        click(screen.checkbox_auto_renew);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("sku=pro_monthly"));
    }

    @Test
    public void accessDataDeletesTheAccountOnceTheCodeIsTypedBack() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The full name is expected as first name and surname joined by a space, and the e-mail
        // login marker is shown because setUp made an e-mail user with a surname.
        AccessDataActivity access = opened(profile, R.id.bt_access_data_at_profile, AccessDataActivity.class);
        assertEquals("Rui Costa", access.txt_full_name_personal_data.getText().toString());
        assertEquals(View.VISIBLE, access.tvLoginMethodWhenEmail.getVisibility());

        // Opens the deletion bottom sheet. Its fragment is read back from the activity to reach
        // the sheet's views.
        click(access.findViewById(R.id.tv_btn_delete_my_account));
        View sheet = access.deleteAccountFragment.getView();
        EditText code = sheet.findViewById(R.id.et_fragment_bottom_account_deletion_number_confirmation);
        String description = ((TextView) sheet.findViewById(R.id.tv_fragment_bottom_account_deletion_description)).getText().toString();
        // The sheet prints a six-digit code in its description. The test takes the first run of
        // six digits and types it back.
        Matcher digits = Pattern.compile("\\d{6}").matcher(description);
        assertTrue(digits.find());
        // Always types a wrong code: if the shown code is 000000 it types 000001, otherwise
        // 000000, so the mismatch error must appear.
        code.setText(digits.group().equals("000000") ? "000001" : "000000");
        click(sheet.findViewById(R.id.btnConfirmDeleteAccount));
        assertEquals(access.getString(R.string.not_match), code.getError().toString());

        // Typing the shown code back passes the check and opens a confirmation dialog, which is
        // read as the latest dialog shown.
        code.setText(digits.group());
        click(sheet.findViewById(R.id.btnConfirmDeleteAccount));
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // the owner's listener loses the document: under the rules a missing one is denied to all
        FirebaseFirestoreException[] lost = new FirebaseFirestoreException[1];
        // The listener is registered on user/<uid> before confirming, so it is live when the
        // deletion happens and records the error it then receives.
        FirebaseFirestore.getInstance().collection("user").document(user.getUid()).addSnapshotListener((d, e) -> lost[0] = e);
        click(confirm.btnConfirmDialog);
        assertEquals(FirebaseFirestoreException.Code.PERMISSION_DENIED, lost[0].getCode());
        // Deletion also signs the user out of Firebase and finishes the access-data screen with
        // result code 17001.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(access.isFinishing());
        assertEquals(17001, shadowOf(access).getResultCode());

        // Handing that result to the profile through the intent kept by opened() makes the profile
        // finish and replace AuthManager's user with one whose uid is "-1".
        shadowOf(profile).receiveResult(lastOpened, 17001, null);
        assertTrue(profile.isFinishing());
        assertEquals("-1", AuthManager.instance.user.getUid());
    }

    @Test
    public void theDeletionSheetSurvivesARotation() throws Exception {
        // The controller is kept so that the same activity can be recreated, as on a rotation.
        ActivityController<AccessDataActivity> controller = Robolectric.buildActivity(AccessDataActivity.class).setup();
        click(controller.get().findViewById(R.id.tv_btn_delete_my_account));
        // recreate() destroys the activity and rebuilds it from saved state, so the sheet can only
        // come back through the fragment manager's restore, not through a new click.
        controller.recreate();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ConfirmDeleteAccount));
    }

    @Test
    public void graceBannerLeadsToTheStoreUntilThePaymentIsSettled() throws Exception {
        // The flag is set both on the in-memory user and in the Firestore document, so the dialog
        // sees the grace period whichever one it reads first.
        user.setGracePeriod(true);
        FirestoreRepository.getInstance().userDocument().update(UserFirestoreDTO.FIELD_GRACE_PERIOD, true);
        idle();
        // A bare Activity hosts the dialog, so nothing but the dialog can change the banner.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GracePeriodDialog dialog = new GracePeriodDialog(host);
        // The banner is built by hand with the id the dialog looks for and starts GONE. Its
        // turning visible after show() therefore shows that the dialog found it and revealed it.
        ConstraintLayout banner = new ConstraintLayout(host);
        banner.setId(R.id.gracePeriodBanner);
        banner.setVisibility(View.GONE);
        dialog.setContentView(banner);
        dialog.show();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the banner is expected to open the store page for the purchase's product,
        // pro_monthly.
        click(banner);
        assertTrue(shadowOf(host).getNextStartedActivity().getDataString().contains("sku=pro_monthly"));

        // the store reports the payment settled: the user document's flag follows, and the banner goes
        FirestoreRepository.getInstance().userDocument().update(UserFirestoreDTO.FIELD_GRACE_PERIOD, false);
        // The dialog's listener on the user document copies the cleared flag to AuthManager's user
        // and hides the banner.
        idle();
        assertFalse(AuthManager.instance.user.isGracePeriod());
        assertEquals(View.GONE, banner.getVisibility());
        // Dismissing must detach that listener, which the null userListener afterwards shows.
        dialog.dismiss();
        idle();
        assertNull(dialog.userListener);
    }
}
