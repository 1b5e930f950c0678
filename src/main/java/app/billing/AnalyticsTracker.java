/*
 * Sends app analytics to Firebase and also reports purchases to the Facebook events logger, all
 * through one lazily created shared tracker. The static logUserProperties and every caller of
 * getInstance use that one instance, and its Firebase handle is bound to the context given on the
 * first call; later contexts are ignored. Login, sign-up, deep-link and sky events each wrap one
 * value in a Bundle and log a single Firebase event.
 */
package app.billing;

import android.content.Context;
import android.os.Bundle;

import app.model.AuthProvider;
import app.model2.PlanTier;
import com.talranix.eltara.core.beans.Sky;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;

import app.billing.ProductItem;

public class AnalyticsTracker {
    public static AnalyticsTracker instance;
    public FirebaseAnalytics firebaseAnalytics;

    public AnalyticsTracker(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public static void logUserProperties(Context context) {
        // Pro is checked before club, so a user for whom both checks hold is reported as PRO, and
        // if neither holds the plan stays FREE. The property stores the tier's level number, not
        // its name.
        PlanTier plan = PlanTier.FREE;
        if (AuthManager.isProPlan()) {
            plan = PlanTier.PRO;
        } else if (AuthManager.isClubPlan()) {
            plan = PlanTier.CLUB;
        }
        // This is the localized country name from the current configuration locale, so the same
        // country is reported with different strings under different app languages.
        String country = context.getResources().getConfiguration().locale.getDisplayCountry();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        tracker.firebaseAnalytics.setUserProperty("user_plan", String.valueOf(plan.level));
        tracker.firebaseAnalytics.setUserProperty("user_standard", String.valueOf(AuthManager.isStandardUser()));
        tracker.firebaseAnalytics.setUserProperty("user_country", country);
    }

    public void logLogin(AuthProvider method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method.name());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void logSignUp(AuthProvider method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method.name());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    public void logDeepLink(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("TIPO", type);
        firebaseAnalytics.logEvent("DEEPLINK", bundle);
    }

    public void logAddSky(Sky sky) {
        Bundle bundle = new Bundle();
        bundle.putString("SKY", sky.name);
        firebaseAnalytics.logEvent("ADD_SKY", bundle);
    }

    /**
     * The subscriptionId argument goes out under the purchaseState key in both events.
     * Currency.getInstance throws IllegalArgumentException when item.currency is not a valid ISO
     * 4217 code; by then the Firebase event has already been logged, but the Facebook purchase has
     * not.
     */
    public void logPurchase(Context context, String plano, ProductItem item, String subscriptionId){
        Bundle bundle = new Bundle();
        bundle.putString("PLAN", plano);
        bundle.putString("productId", item.productId);
        bundle.putString("purchaseState",subscriptionId);
        firebaseAnalytics.logEvent("PURCHASE", bundle);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item.productId);
        parameters.putString("purchaseState", subscriptionId);
        BigDecimal valueToSum = BigDecimal.valueOf(item.price);
        Currency currency = Currency.getInstance(item.currency);
        logger.logPurchase(valueToSum, currency, parameters);
    }
}
