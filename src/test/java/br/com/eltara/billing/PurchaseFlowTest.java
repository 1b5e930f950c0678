/*
 * Covers three paths of the billing code, helped by signIn, which stores a signed-in user of a
 * given tier, and sku, which builds store catalogue entries from JSON. The first test opens the
 * save-options screen for every tier and checks who is sent to the purchase screen. The second
 * walks from the product list into the subscription screen and feeds it a catalogue answer by
 * hand. The third sets BillingManager's fields directly, hands it a completed purchase, then reads
 * the user document and the session.
 */
package br.com.eltara.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.firebase.FirestoreRepository;
import app.model.LoginStep;
import app.model2.PlanTier;

import br.com.eltara.PurchaseProductsActivity;
import br.com.eltara.PurchaseSubscriptionsActivity;
import br.com.eltara.SaveOptionsActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The paywall by plan tier, the purchase screens and a purchase the billing callback completes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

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

    /** A signed-in e-mail user of the given tier whose user document is stored. */
    static UserFirestoreDTO signIn(String email, PlanTier tier) throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.loginState = LoginStep.LOGIN_OK;
        UserFirestoreDTO user = new UserFirestoreDTO("Buyer", email);
        user.setUid(AuthManager.instance.session.getUserId());
        // The tier's level is set before toMap, so the plan is the same on the session's user and
        // in the stored document.
        user.setPlan(tier.level);
        AuthManager.instance.user = user;
        FirestoreRepository.getInstance().userDocument().set(user.toMap());
        idle();
        return user;
    }

    static SkuDetails sku(String id, String type, long micros, String period) throws Exception {
        // Amounts are in micros, millionths of the currency unit, so 60000000 is 60; the price
        // text is a fixed "x", so only the micros carry the amount, and the period is an ISO 8601
        // duration such as P1M, empty for a one-off product.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"x\","
                + "\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"BRL\","
                + "\"subscriptionPeriod\":\"" + period + "\"}");
    }

    @Test
    public void gifExportIsBehindThePaywallForFreeUsersOnly() throws Exception {
        int n = 0;
        // Each round signs up a new account, so the counter keeps the e-mails distinct across
        // tiers.
        for (PlanTier tier : PlanTier.values()) {
            signIn("tier" + (n++) + "@example.com", tier);
            SaveOptionsActivity screen = Robolectric.buildActivity(SaveOptionsActivity.class).setup().get();
            screen.findViewById(R.id.btSaveGIF).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (tier == PlanTier.FREE) {
                assertEquals(PurchaseProductsActivity.class.getName(), next.getComponent().getClassName());
                assertFalse(screen.isFinishing());
            } else {
                assertEquals(null, next);
                // Paying tiers get no purchase screen; instead the save screen ends itself with
                // result code 2.
                assertEquals(2, shadowOf(screen).getResultCode());
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void productScreensListTheOffersAndTheirPrices() throws Exception {
        PurchaseProductsActivity products = Robolectric.buildActivity(PurchaseProductsActivity.class).setup().get();
        LinearLayout list = products.findViewById(R.id.purchase_products_list);
        assertEquals(3, list.getChildCount());
        // The second of the three offers leads to the subscription screen, and its intent is
        // reused below to start that screen.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(PurchaseSubscriptionsActivity.class.getName(), next.getComponent().getClassName());

        signIn("lister@example.com", PlanTier.FREE);
        PurchaseSubscriptionsActivity screen = Robolectric.buildActivity(PurchaseSubscriptionsActivity.class, next).setup().get();
        idle();
        // The billing service here answers unavailable: the screen says so and closes.
        assertTrue(screen.isFinishing());

        // The catalogue answer, as the store would give it.
        BillingManager.INSTANCE.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), Arrays.asList(
                sku("standard_version", "inapp", 20000000L, ""),
                sku("pro_monthly", "subs", 10000000L, "P1M"),
                sku("pro_annual", "subs", 60000000L, "P1Y")));
        // The answer above carries response code 0, the billing library's OK; the looper then runs
        // so the screen can apply it, although it is already finishing.
        idle();
        // The annual offer at 60000000 micros shows as 60.
        assertTrue(((TextView) screen.findViewById(R.id.tv_subscription_price)).getText().toString().contains("60"));
        // Against twelve months at 10, that is 60 instead of 120, hence -50%.
        assertEquals("-50%", ((TextView) screen.findViewById(R.id.tvAnnualDiscountLabel)).getText().toString());
        // The answer holds no quarterly product, so its label stays invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_quarterly_discount_label).getVisibility());
        // The annual plan is the one selected after the answer.
        assertEquals("pro_annual", screen.selectedPlan.name());
    }

    @Test
    public void aCompletedPurchaseUpdatesTheUserDocumentAndTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On a device the Facebook SDK starts itself through its merged-manifest provider; Robolectric
        // runs no providers, so the test starts it (the purchase is logged to it).
        FacebookSdk.sdkInitialize(app);
        signIn("payer@example.com", PlanTier.FREE);
        BillingManager manager = BillingManager.INSTANCE;
        // Context, client, catalogue, product items and callback are set directly rather than
        // through a store connection; the client has the manager as its purchases listener.
        manager.context = app;
        manager.billingClient = BillingClient.newBuilder(app).setListener(manager).enablePendingPurchases().build();
        manager.skuDetailsMap = new HashMap<>();
        SkuDetails annual = sku("club_annual", "subs", 120000000L, "P1Y");
        manager.skuDetailsMap.put("club_monthly", sku("club_monthly", "subs", 20000000L, "P1M"));
        manager.skuDetailsMap.put("club_annual", annual);
        // Only the annual product gets a product item, built from its catalogue entry.
        manager.productItems.put("club_annual", manager.buildProductItem(annual));
        final boolean[] finished = {false};
        // The callback sets the flag when the purchase flow ends, which the last assertion checks.
        manager.callback = () -> finished[0] = true;

        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"br.com.eltara.free\","
                + "\"productId\":\"club_annual\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature");
        // The JSON describes an unacknowledged purchase of club_annual with order id GPA.1,
        // delivered with the OK response code 0.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        idle();

        Task<DocumentSnapshot> read = FirestoreRepository.getInstance().userDocument().get();
        idle();
        DocumentSnapshot doc = read.getResult();
        assertEquals(100L, ((Number) doc.get("plan")).longValue());
        // The order id from the purchase JSON is stored as lastPurchase.
        assertEquals("GPA.1", doc.get("lastPurchase"));
        assertTrue(AuthManager.isClubPlan());
        // 86400000 is the number of milliseconds in a day; the integer division drops the partial
        // day, so a 365-day period read moments after the purchase gives 364, the bound checked
        // next.
        long days = (AuthManager.instance.user.getNextExpirationDate().getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue(days >= 364);
        // The acknowledgement is answered (the client is not connected here) and the flow ends.
        assertTrue(finished[0]);
    }
}
