/*
 * Shows a subscription paywall for two plan tiers, club and pro, each sold in up to four billing
 * terms, and carries a Google Play Billing purchase through to the user's Firestore record.
 * Control runs as a chain of callbacks. onResume either sends the user to LoginActivity or builds
 * the screen; the billing connection then asks for details of every PlanType product; an answer
 * with more than one product triggers a remote config fetch; and onConfigReady, after optionally
 * loading the last purchase, calls refreshScreens to price and show the tabs. A completed purchase
 * goes from onPurchasesUpdated to a Firestore update, then to SubscriptionUpdateListener, which
 * saves the purchase, acknowledges it and ends the activity. skuDetailsMap and planPrices, keyed
 * by product id, are the shared state every pricing method reads, so both must be filled before
 * any tab switch or period selection runs.
 */
package br.com.eltara;

import android.text.TextUtils;
import app.core.BaseActivity;
import app.core.DisplayConstants;
import app.firebase.FirestoreRepository;
import app.billing.AnalyticsTracker;
import app.billing.RemoteConfigManager;
import app.billing.AuthManager;
import app.model.Term;
import app.model.PlanType;
import app.ui2.AppUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.model2.PlanTier;

/**
 * The activity is its own listener for billing setup, product details, purchase updates, remote
 * config and acknowledgement, so every stage of the flow reports back to a method of this class
 * and can finish the activity directly.
 */
public class PaymentActivity extends BaseActivity implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener, RemoteConfigManager.ConfigCallback, AcknowledgePurchaseResponseListener {

    /**
     * Play Billing reports prices in micros, millionths of the currency unit, so dividing by this
     * turns 12_990_000 into 12.99. Being a Double, it forces floating division even when the
     * dividend is a long.
     */
    public static final Double MICROS_PER_UNIT = 1_000_000D;
    public AuthManager userSession;
    public BillingClient billingClient;
    /**
     * Product details keyed by product id. Since the ids are requested from PlanType names, the
     * keys match PlanType.name(), e.g. "club_annual". Every price calculation below looks entries
     * up here and throws if an expected key is missing.
     */
    public HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * Derived prices per product id, filled by refreshScreens from skuDetailsMap and read by
     * selectSubscription; selecting a period before this is filled fails on a null entry.
     */
    public HashMap<String, PlanPrice> planPrices;
    /**
     * Product the current period button maps to. It is set to club_annual at setup and replaced
     * each time selectSubscription matches a period button id.
     */
    public PlanType selectedPlan;
    public SkuDetails lastSkuDetails;
    public SkuDetailsParams billingParams;

    /**
     * Visibility flags per tier and term, read from remote config in onConfigReady. They are false
     * by default, so before the config arrives every term counts as hidden.
     */
    public boolean showClubAnnual, showClubSemiannual, showClubQuarterly, showClubMonthly;
    public boolean showProAnnual, showProSemiannual, showProQuarterly, showProMonthly;

    /**
     * Plan level the caller needs, from the "feature" extra, or -1 when none was passed. After a
     * successful login the activity returns at once if the user's plan already reaches it.
     */
    public int requestedFeature;

    public int prorationMode;

    /**
     * Tier whose tab ends up shown after refreshScreens. It defaults to the tier matching the
     * DEFAULT_SUBSCRIPTION_PLAN config label and is overridden by a deep-link product id.
     */
    public PlanTier planType;
    /**
     * Term whose period button is preselected when a tab opens, provided that term is enabled for
     * the tier; otherwise the monthly button is chosen.
     */
    public Term subscriptionPeriod;
    /**
     * Last stored purchase, loaded from the user's purchases collection in onConfigReady, or null
     * when that document doesn't exist.
     */
    public PurchaseDTO purchase;
    /**
     * Product id from the launching intent, used in onConfigReady to pick the default tier and
     * term.
     */
    public String productId;

    @BindView(R.id.club_feature_audio)
    public LinearLayout clubFeatureAudio;

    @BindView(R.id.pro_feature_audio)
    public LinearLayout proFeatureAudio;

    @BindView(R.id.per1year_btn)
    public LinearLayout llPer1yearBtn;

    @BindView(R.id.per6months_btn)
    public LinearLayout llPer6monthsBtn;

    @BindView(R.id.per3months_btn)
    public LinearLayout llPer3monthsBtn;

    @BindView(R.id.per1month_btn)
    public LinearLayout llPer1monthBtn;

    @BindView(R.id.rv_period_buttons)
    public RelativeLayout rvPeriodButtons;

    @BindView(R.id.rv_club_selection_button)
    public RelativeLayout rvClubSelectionButton;

    @BindView(R.id.rv_pro_selection_button)
    public RelativeLayout rvProSelectionButton;

    @BindView(R.id.ll_club_features_container)
    public LinearLayout llClubFeaturesContainer;

    @BindView(R.id.sv_club_features)
    public ScrollView svClubFeatures;

    @BindView(R.id.sv_pro_features)
    public ScrollView svProFeatures;

    @BindView(R.id.ll_pro_features_container)
    public LinearLayout llProFeaturesContainer;

    @BindView(R.id.labels_container)
    public LinearLayout priceLabelsContainer;

    @BindView(R.id.txt_per_1year)
    public TextView txtPer1year;

    @BindView(R.id.txt_per_1year_off_label)
    public TextView txtPer1yearOffLabel;

    @BindView(R.id.txt_per_6months)
    public TextView txtPer6months;

    @BindView(R.id.txt_per_6months_off_label)
    public TextView txtPer6monthsOffLabel;

    @BindView(R.id.txt_per_3months)
    public TextView txtPer3months;

    @BindView(R.id.txt_per_3months_off_label)
    public TextView txtPer3monthsOffLabel;

    @BindView(R.id.txt_per_1month)
    public TextView txtPer1month;

    @BindView(R.id.txt_per_1month_off_label)
    public TextView txtPer1monthOffLabel;

    @BindView(R.id.txt_total_price)
    public TextView txtTotalPrice;

    @BindView(R.id.txt_total_price_before)
    public TextView txtTotalPriceBefore;

    @BindView(R.id.txt_club_type_payment)
    public TextView txtClubTypePayment;

    @BindView(R.id.txt_pro_type_payment)
    public TextView txtProTypePayment;

    @BindView(R.id.txt_club_tips_payment)
    public TextView txtClubTipsPayment;

    @BindView(R.id.txt_pro_tips_payment)
    public TextView txtProTipsPayment;

    @BindView(R.id.img_club_icon)
    public ImageView imgClubIcon;

    @BindView(R.id.img_pro_icon)
    public ImageView imgProIcon;

    @BindView(R.id.ll_buttons_set)
    public LinearLayout llButtonsSet;

    @BindView(R.id.txt_label_above_price)
    public TextView txtLabelAbovePrice;

    @BindView(R.id.txt_popularity)
    public TextView txtPopularity;

    @BindView(R.id.txt_plan_price)
    public TextView txtPlanPrice;

    @BindView(R.id.txt_title_price_tip)
    public TextView txtTitlePriceTip;

    @BindView(R.id.txt_price_tip)
    public TextView txtPriceTip;

    /**
     * Shared call-to-action button whose background and label the tab methods switch to the club
     * or pro style.
     */
    @BindView(R.id.generic_button)
    public Button paymentButton;

    /**
     * Inicializa as principais variáveis globais
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks that no feature level was requested.
        requestedFeature = getIntent().getIntExtra("feature", -1);

        // The product id is copied into a field and the extra is removed, so later reads of the
        // same intent no longer see the deep link while the field keeps it for onConfigReady.
        productId = getIntent().getStringExtra("PRODUCT_ID");
        getIntent().removeExtra("PRODUCT_ID");
    }

    @Override
    public void onResume() {
        super.onResume();

        // When AuthManager.shouldShowPaywall returns true, LoginActivity runs first under request
        // code 3 and onActivityResult builds the screen; otherwise the screen is rebuilt on every
        // resume.
        if (AuthManager.shouldShowPaywall(this)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 3);
        } else {
            setupScreen();
        }
    }

    @Override
    public void onDestroy() {
        // billingClient stays null until setupScreen runs, for instance when the activity is
        // destroyed while login is still showing, hence the check.
        BillingClient client = billingClient;
        if (client != null) {
            // Encerra a conexao com o servico de cobranca
            client.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // Codes follow the billing library's response codes. 0 is OK and is the only path that
        // goes on to query products, and 1 is the user cancelling. Any code not listed, such as 4
        // or 7, leaves the activity open with nothing queried.
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case -3:
                Toast.makeText(this, getString(R.string.error_load_content), Toast.LENGTH_LONG).show();
                finish();
                break;

            case -2:
            case -1:
            case 2:
            case 3:
                Toast.makeText(this, getString(R.string.billing_service_unavailable), Toast.LENGTH_LONG).show();
                finish();
                break;

            case 0: {
                //  Attempt to query sku details only if client is ready
                System.out.println(responseCode);
                // The query uses the billingParams built in setupScreen before startConnection;
                // its answer arrives in onSkuDetailsResponse.
                billingClient.querySkuDetailsAsync(billingParams, this);
                break;
            }
            case 1:
                finish();
                break;

            // Developer and generic errors are reported to Crashlytics with the library's debug
            // message before the activity closes.
            case 5:
            case 6:
                Toast.makeText(this, getString(R.string.error_load_content), Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(new Exception(billingResult.getDebugMessage()));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection is not retried; the activity closes and the user has to reopen it.
        Toast.makeText(this, getString(R.string.billing_service_off), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult,
                  List<SkuDetails> skuDetailsList) {

        // A failed query cancels the whole screen, so the caller receives RESULT_CANCELED.
        if (billingResult.getResponseCode() != 0) {
            FirebaseCrashlytics.getInstance().log("onSkuDetailsResponse getResponseCode:" + billingResult.getResponseCode());
            Toast.makeText(PaymentActivity.this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // An empty answer returns without closing, leaving the screen as setupScreen built it,
        // with prices and period buttons hidden.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }

        for (SkuDetails skuDetails : skuDetailsList) {
            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
        }

        // Remote config is fetched only when more than one product came back. The tab methods need
        // both the annual and the monthly product of a tier, so a single product could not price a
        // screen.
        if (skuDetailsList.size() > 1) {
            RemoteConfigManager.fetchConfig(this);
        }
    }

    /**
     * Shows the club tab and restyles both selection buttons, then recomputes the club savings tip
     * and preselects a period. It reads club_annual and club_monthly from skuDetailsMap, and
     * planPrices through selectSubscription, so both maps must be filled first.
     */
    @OnClick
    public void changeToClubScreen() {
        svClubFeatures.setVisibility(View.VISIBLE);
        svProFeatures.setVisibility(View.GONE);

        rvProSelectionButton.setBackgroundResource(R.drawable.button_style_grey100);

        // The pro icon is drawn in color only when the user already holds the pro plan; otherwise
        // a black-and-white version marks it as not owned.
        if (AuthManager.isProPlan()) {
            DisplayConstants.getRequestManager(getApplicationContext()).load(getResources().getDrawable(R.drawable.ic_pro_plan)).into(imgProIcon);
        } else {
            DisplayConstants.getRequestManager(getApplicationContext()).load(getResources().getDrawable(R.drawable.ic_pro_plan_blackandwhite)).into(imgProIcon);
        }
        // A user already on club gets no prices, period buttons or pay button on this tab, since
        // there is nothing left to buy there.
        if (AuthManager.isClubPlan()) {
            priceLabelsContainer.setVisibility(View.GONE);
            rvPeriodButtons.setVisibility(View.GONE);
            llButtonsSet.setVisibility(View.GONE);

        } else {
            priceLabelsContainer.setVisibility(View.VISIBLE);
            rvPeriodButtons.setVisibility(View.VISIBLE);
            llButtonsSet.setVisibility(View.VISIBLE);
        }
        txtProTypePayment.setTextColor(getResources().getColor(R.color.deep_grey_font));
        txtProTipsPayment.setTextColor(getResources().getColor(R.color.deep_grey_font));

        rvClubSelectionButton.setBackgroundResource(R.drawable.button_style_standard);

        txtClubTypePayment.setTextColor(getResources().getColor(R.color.pure_white));
        txtClubTipsPayment.setTextColor(getResources().getColor(R.color.pure_white));
        txtPopularity.setBackgroundResource(R.drawable.button_white_12dp_radius);
        txtPopularity.setTextColor(getResources().getColor(R.color.padrao));

        txtLabelAbovePrice.setText(R.string.monthly);
        txtTotalPrice.setVisibility(View.VISIBLE);
        txtPlanPrice.setTextColor(getResources().getColor(R.color.padrao));

        txtTitlePriceTip.setText(R.string.club_payment_guidelines_title);
        txtPriceTip.setText(R.string.club_payment_guidelines);

        paymentButton.setBackgroundResource(R.drawable.button_style_standard_call_to_action);
        paymentButton.setText(R.string.club_call_to_action);

        // Savings of the annual product against twelve monthly charges. Example: an annual price
        // of 99.90 and a monthly price of 12.90 give 154.80 a year, so (1 - 99.90/154.80) × 100 ≈
        // 35.47, shown as "35%" because the cast truncates.
        double clubAnnualValue = skuDetailsMap.get(PlanType.club_annual.name()).getPriceAmountMicros();
        clubAnnualValue = clubAnnualValue / MICROS_PER_UNIT;

        // The micros are multiplied as a long before the division, so 12 × 12_900_000 =
        // 154_800_000 micros, which becomes 154.80.
        double clubMonthlyValue = skuDetailsMap.get(PlanType.club_monthly.name()).getPriceAmountMicros() * 12;
        clubMonthlyValue = clubMonthlyValue / MICROS_PER_UNIT;

        double percent = (1 - clubAnnualValue / clubMonthlyValue) * 100;

        txtClubTipsPayment.setText(String.format(getResources().getString(R.string.subscription_payment_tip), (int) percent + "%"));

        // The configured default term is preselected only if it is enabled for club. The monthly
        // button is the fallback in every other case, even when monthly is disabled.
        if (showClubAnnual && subscriptionPeriod == Term.annual) {
            selectSubscription(llPer1yearBtn);
        } else if (showClubSemiannual && subscriptionPeriod == Term.semiannual) {
            selectSubscription(llPer6monthsBtn);
        } else if (showClubQuarterly && subscriptionPeriod == Term.quarterly) {
            selectSubscription(llPer3monthsBtn);
        } else {
            selectSubscription(llPer1monthBtn);
        }
    }

    /**
     * Mirror of changeToClubScreen for the pro tab, reading pro_annual and pro_monthly. It hides
     * the purchase controls only for users already on pro, and in that case leaves the pay
     * button's style as it was.
     */
    @OnClick
    public void changeToProScreen() {
        svClubFeatures.setVisibility(View.GONE);
        svProFeatures.setVisibility(View.VISIBLE);

        rvProSelectionButton.setBackgroundResource(R.drawable.button_style_blue);
        DisplayConstants.getRequestManager(getApplicationContext()).load(getResources().getDrawable(R.drawable.ic_pro_plan)).into(imgProIcon);
        txtProTypePayment.setTextColor(getResources().getColor(R.color.pure_white));
        txtProTipsPayment.setTextColor(getResources().getColor(R.color.pure_white));

        rvClubSelectionButton.setBackgroundResource(R.drawable.button_style_grey100);

        txtClubTypePayment.setTextColor(getResources().getColor(R.color.deep_grey_font));
        txtClubTipsPayment.setTextColor(getResources().getColor(R.color.deep_grey_font));
        txtPopularity.setBackgroundResource(R.drawable.button_purple_12dp_radius);
        txtPopularity.setTextColor(getResources().getColor(R.color.pure_white));

        txtLabelAbovePrice.setText(R.string.pro_payment_type_mini_label);
        txtPlanPrice.setTextColor(getResources().getColor(R.color.blue_call_to_action));

        txtTitlePriceTip.setText(R.string.pro_payment_guidelines_title);
        txtPriceTip.setText(R.string.pro_payment_guidelines);

        // Same savings formula and truncation as the club tab, using the pro products.
        double proAnnualValue = skuDetailsMap.get(PlanType.pro_annual.name()).getPriceAmountMicros();
        proAnnualValue = proAnnualValue / MICROS_PER_UNIT;

        double proMonthlyValue = skuDetailsMap.get(PlanType.pro_monthly.name()).getPriceAmountMicros() * 12;
        proMonthlyValue = proMonthlyValue / MICROS_PER_UNIT;

        double percent = (1 - proAnnualValue / proMonthlyValue) * 100;

        txtProTipsPayment.setText(String.format(getResources().getString(R.string.pro_payment_tip), (int) percent + "%"));

        if (!AuthManager.isProPlan()) {
            llButtonsSet.setVisibility(View.VISIBLE);
            priceLabelsContainer.setVisibility(View.VISIBLE);
            paymentButton.setBackgroundResource(R.drawable.button_style_blue_call_to_action);
            paymentButton.setText(R.string.pro_call_to_action);
        } else {
            llButtonsSet.setVisibility(View.GONE);
            priceLabelsContainer.setVisibility(View.GONE);
        }

        if (showProAnnual && subscriptionPeriod == Term.annual) {
            selectSubscription(llPer1yearBtn);
        } else if (showProSemiannual && subscriptionPeriod == Term.semiannual) {
            selectSubscription(llPer6monthsBtn);
        } else if (showProQuarterly && subscriptionPeriod == Term.quarterly) {
            selectSubscription(llPer3monthsBtn);
        } else {
            selectSubscription(llPer1monthBtn);
        }
    }

    /**
     * Receives the outcome of a purchase flow. On success, each returned purchase is matched to
     * its product, turned into a plan tier and an expiration date, and written to the user's
     * Firestore document; the rest of the work continues in SubscriptionUpdateListener once that
     * write completes.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                  @Nullable List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case 0: {
                SkuDetails skuDetails;
                PaymentActivity context = PaymentActivity.this;

                int purchaseState;
                PlanTier nvPlan;
                Date nextExpirationDate;

                Date freeTrialEndDate;
                for (Purchase purchase : purchases) {

                    // Only the first product id of each purchase is used, so a purchase is treated
                    // as exactly one subscription.
                    skuDetails = skuDetailsMap.get(purchase.getSkus().get(0));

                    // An unknown product is logged with the purchase identifiers and the activity
                    // is cancelled. The loop still continues, so the other purchases in the same
                    // update are processed.
                    if (skuDetails == null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("user", AuthManager.instance.user.getUid());
                        FirebaseCrashlytics.getInstance().setCustomKey("productId", purchase.getSkus().get(0));
                        FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchase.getPurchaseToken());
                        FirebaseCrashlytics.getInstance().setCustomKey("orderId", purchase.getOrderId());
                        FirebaseCrashlytics.getInstance().setCustomKey("isAcknowledged", String.valueOf(purchase.isAcknowledged()));
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Plano não encontrado ou já reconhecido"));
                        Toast.makeText(context, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        finish();
                        continue;
                    }
                    // define novo status da compra (4 = pendente)
                    purchaseState = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING ? 1 : 2;

                    // define qual o novo plano do usuário
                    nvPlan = PlanType.valueOf(skuDetails.getSku()).tier;

                    // Day count of one billing period, taken by AppUtils.parseDurationDays from
                    // the product's ISO 8601 period string and added to the current date to get
                    // the next expiration.
                    int days = AppUtils.parseDurationDays(skuDetails.getSubscriptionPeriod());

                    Calendar calendar = Calendar.getInstance();
                    Date date = new Date();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, days);

                    nextExpirationDate = calendar.getTime();

                    // The free trial period is converted to days the same way; a trial end date
                    // exists only when that count is positive.
                    days = AppUtils.parseDurationDays(skuDetails.getFreeTrialPeriod());

                    date = new Date();
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, days);
                    freeTrialEndDate = days > 0 ? calendar.getTime() : null;

                    // With a trial, the recorded expiration is the trial end. For example, a 7-day
                    // trial on a monthly plan expires in 7 days rather than after the month.
                    // Without a trial it is the period end.
                    Date finalNextExpirationDate = freeTrialEndDate == null ? nextExpirationDate : freeTrialEndDate;

                    // The session is restored before AuthManager.instance.user is read, both for
                    // logging here and by the listener.
                    AuthManager.restoreSession(PaymentActivity.this);
                    FirebaseCrashlytics.getInstance().setCustomKey("user", AuthManager.instance.user.toString());
                    FirebaseCrashlytics.getInstance().setCustomKey("plan", nvPlan.label);
                    FirebaseCrashlytics.getInstance().setCustomKey("productId", skuDetails.getSku());
                    FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchase.getPurchaseToken());
                    FirebaseCrashlytics.getInstance().setCustomKey("orderId", purchase.getOrderId());

                    AuthManager userManager = AuthManager.instance;
                    // The listener gets the dates separately: it stores the effective expiration
                    // on the user, but hands the trial end and period end to the purchase record.
                    SubscriptionUpdateListener callback = new SubscriptionUpdateListener(PaymentActivity.this,
                            finalNextExpirationDate,
                            purchase.getOrderId(), nvPlan, purchase, skuDetails, freeTrialEndDate, nextExpirationDate, purchaseState);

                    // The user document receives the plan level, the effective expiration, the
                    // order id as last purchase and auto-renewal set to true in one update call,
                    // so these fields change together.
                    FirestoreRepository.getInstance().userDocument()
                            .update("plan", Integer.valueOf(nvPlan.level),
                                    "nextExpirationDate", new Timestamp(finalNextExpirationDate),
                                    "lastPurchase", purchase.getOrderId(),
                                    "autoRenewing", Boolean.valueOf(true))
                            .addOnCompleteListener(callback);

                }
                break;
            }
            // 7 is the library's already-owned code; the user is told, and the screen stays open.
            case 7:
                Toast.makeText(PaymentActivity.this, getResources().getText(R.string.error_pay_already_item), Toast.LENGTH_LONG).show();
                dismissDialog();
                break;
            // 1 is a user cancel, which only closes the dialog, with no message.
            case 1:
                dismissDialog();
                break;

            // For code 8, each purchase is logged before the exception so the report carries the
            // purchase data.
            case 8:
                if (purchases != null) {
                    for (Purchase purchase : purchases)
                        FirebaseCrashlytics.getInstance().log(purchase.toString());
                }
                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO PAGAMENTO. ITEM_NOT_OWNED. ResponseCode:" + billingResult.getResponseCode()));
                Toast.makeText(PaymentActivity.this, getResources().getText(R.string.error_pay_proccessing), Toast.LENGTH_LONG).show();
                dismissDialog();
                break;

            // Codes 5 and 6 record an exception and then fall through to the generic error toast
            // shared with the codes below.
            case 5:
            case 6:
                if (purchases != null) {
                    for (Purchase purchase : purchases)
                        FirebaseCrashlytics.getInstance().log(purchase.toString());
                }
                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO PAGAMENTO. Investigar. ResponseCode:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
            case -2:
            case -1:
            case 2:
            case 3:
            case 4:
                // Handle any other error codes.
                Toast.makeText(PaymentActivity.this, getResources().getText(R.string.error_pay_proccessing), Toast.LENGTH_LONG).show();
                dismissDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the displayed screen once products and config are known. It computes a PlanPrice for
     * every product, hides the period buttons disabled for the tier whose tab is currently
     * visible, then switches tabs so both get styled and priced.
     */
    public final void refreshScreens() {
        // Needs both monthly products in skuDetailsMap, because buildPlanPrice compares every
        // product with its tier's monthly one.
        for (SkuDetails skuDetails : skuDetailsMap.values()) {
            PlanPrice price = buildPlanPrice(skuDetails, skuDetailsMap);
            planPrices.put(skuDetails.getSku(), price);
        }

        // Hiding depends on the tab visible at this moment. No method here makes a period button
        // visible again, so buttons hidden now stay hidden after the tab switches below.
        if (svClubFeatures.getVisibility() == View.VISIBLE) {
            if (!showClubAnnual) {
                llPer1yearBtn.setVisibility(View.GONE);
            }

            if (!showClubSemiannual) {
                llPer6monthsBtn.setVisibility(View.GONE);
            }

            if (!showClubQuarterly) {
                llPer3monthsBtn.setVisibility(View.GONE);
            }

            if (!showClubMonthly) {
                llPer1monthBtn.setVisibility(View.GONE);
            }
        } else {
            if (!showProAnnual) {
                llPer1yearBtn.setVisibility(View.GONE);
            }

            if (!showProSemiannual) {
                llPer6monthsBtn.setVisibility(View.GONE);
            }

            if (!showProQuarterly) {
                llPer3monthsBtn.setVisibility(View.GONE);
            }

            if (!showProMonthly) {
                llPer1monthBtn.setVisibility(View.GONE);

            }
        }
        // Both tabs are applied in turn so each one's styles and tip text are set. The club tab
        // ends up shown unless the default tier is PRO, in which case the pro tab is applied again
        // last.
        changeToProScreen();
        changeToClubScreen();
        if (planType == PlanTier.PRO) {
            changeToProScreen();
        }

        dismissDialog();
    }

    /**
     * Inflates the layout, binds views and starts the billing connection; the product query and
     * everything after it happen in callbacks. It runs from onResume and after a successful login,
     * each time with new maps and a new billing client.
     */
    public final void setupScreen() {
        setContentView(R.layout.activity_payment);

        ButterKnife.bind(this);
        userSession = AuthManager.instance;
        configFullScreen(true);

        skuDetailsMap = new HashMap<>();
        planPrices = new HashMap<>();

        // The activity is the purchase listener, so every purchase update arrives in
        // onPurchasesUpdated. enablePendingPurchases lets purchases in the pending state arrive
        // there too.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();


        List<String> skuList = new ArrayList<>();
        //lists all ids from subscriptions available to buyer
        for (PlanType plan : PlanType.values()) {
            skuList.add(plan.name());
        }

        // Product ids are PlanType names queried as subscription products, which is why map keys
        // and enum names match throughout this class. The params must exist before startConnection
        // because onBillingSetupFinished uses them.
        billingParams = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skuList)).setType(BillingClient.SkuType.SUBS).build();

        // Conecta ao servico de cobranca do Google Play
        billingClient.startConnection(this);

        clubFeatureAudio.setVisibility(View.GONE);
        proFeatureAudio.setVisibility(View.GONE);
        FirebaseAnalytics.getInstance(this);

        ViewCompat.setElevation(llPer1yearBtn, 1);
        //Coloca inicialmente o botao de assinatura anual selecionado e corrige o visual dele
        selectedPlan = PlanType.club_annual;

        // A user who owns a plan sees the "already" text on that plan's selection button; club
        // owners also lose the savings tip.
        if (AuthManager.isProPlan()) {
            DisplayConstants.getRequestManager(getApplicationContext()).load(getResources().getDrawable(R.drawable.ic_pro_plan)).into(imgProIcon);
            txtProTypePayment.setText(R.string.item_already);
        }
        if (AuthManager.isClubPlan()) {
            txtClubTypePayment.setText(R.string.item_already);
            txtClubTipsPayment.setVisibility(View.GONE);
        }
        // Price labels, period buttons and the pay button stay hidden until the tab methods show
        // them, once pricing is known.
        priceLabelsContainer.setVisibility(View.GONE);
        rvPeriodButtons.setVisibility(View.GONE);
        llButtonsSet.setVisibility(View.GONE);
    }

    /**
     * Marks one period button as selected, maps it to a product of the visible tier and fills the
     * price texts from planPrices. Every child of rvPeriodButtons must be a LinearLayout holding
     * only TextViews, since the loops cast them without checks.
     */
    @OnClick
    public void selectSubscription(LinearLayout linearLayout) {
        LinearLayout child;
        //Percorre todas as opcoes de periodo dos planos
        for (int i = 0; i < rvPeriodButtons.getChildCount(); i++) {
            child = (LinearLayout) rvPeriodButtons.getChildAt(i);
            //Define se o botao em questao é o que esta sendo selecionado ou não.
            if (linearLayout == child) {
                linearLayout.setBackgroundResource(R.drawable.button_shape_8dp_radius_enabled_green_style);
                //Adiciona a altura ao botao mostrando estar selecionado
                ViewCompat.setElevation(linearLayout, 2);
                //Muda todo o visual para o visual de item selecionado
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    //Nesta caso ele pega cada textview que esta dentro de cada periodo
                    TextView childTxt = (TextView) linearLayout.getChildAt(j);
                    //Muda a cor para branco e visibilidade para conseguir ver o padrao que é invisivel

                    childTxt.setTextColor(getResources().getColor(R.color.pure_white));
                    childTxt.setVisibility(View.VISIBLE);
                }
            } else {
                child.setBackgroundResource(R.drawable.button_shape_8dp_radius_disabled_grey_style);
                //Retira a altura do botao mostrando ele que nao esta selecionado
                ViewCompat.setElevation(child, 1);
                //Muda todo o visual para o visual de item nao selecionado
                for (int j = 0; j < child.getChildCount(); j++) {
                    //Nesta caso ele pega cada textview que esta dentro de cada periodo
                    TextView childTxt = (TextView) child.getChildAt(j);
                    //Muda a cor para o cinza padrao
                    childTxt.setTextColor(getResources().getColor(R.color.deep_grey_font));
                    //Mostra apenas os textviews de posicao par
                    if (j % 2 == 0)
                        childTxt.setVisibility(View.VISIBLE);
                    else
                        childTxt.setVisibility(View.GONE);
                }
            }
        }

        // The tier is taken from whichever feature list is visible, so a tab method must switch
        // visibility before calling this.
        final boolean isUsingClubPlans = svClubFeatures.getVisibility() == View.VISIBLE;

        // An id outside the four period buttons leaves selectedPlan as it was.
        switch (linearLayout.getId()) {
            case R.id.per1year_btn:
                selectedPlan = isUsingClubPlans ? PlanType.club_annual : PlanType.pro_annual;
                break;
            case R.id.per6months_btn:
                selectedPlan = isUsingClubPlans ? PlanType.club_semiannual : PlanType.pro_semiannual;
                break;
            case R.id.per3months_btn:
                selectedPlan = isUsingClubPlans ? PlanType.club_quarterly : PlanType.pro_quarterly;
                break;
            case R.id.per1month_btn:
                selectedPlan = isUsingClubPlans ? PlanType.club_monthly : PlanType.pro_monthly;
                break;
        }
        PlanType localeKey = selectedPlan;
        Locale locale = getResources().getConfiguration().locale;

        // From Android N, the first locale of the configured list is used; older versions use the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        }

        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(locale);
        DecimalFormatSymbols symbol = format.getDecimalFormatSymbols();
        format.setDecimalFormatSymbols(symbol);

        Currency currency = Currency.getInstance(locale);
        format.setCurrency(currency);
        // The pattern prints at least one integer digit and exactly two decimals with the locale's
        // separator, so 9.966 becomes "9.97", or "9,97" in a comma locale. The pattern has no
        // currency sign, so the product's ISO code is prefixed by hand, e.g. "USD 9.97".
        format.applyPattern("#0.00");

        // Throws when planPrices lacks the selected product, so refreshScreens must already have
        // priced it.
        PlanPrice price = planPrices.get(localeKey.name());
        String text = price.currencyCode + " " + format.format(price.monthlyPrice);
        txtPlanPrice.setText(text);

        // Index 1 of the period button is its savings label, the same child hidden on unselected
        // buttons.
        TextView label = (TextView) linearLayout.getChildAt(1);

        // Monthly has no savings or total to show. Longer terms show the savings against twelve
        // monthly charges and the amount charged per period.
        if (localeKey.term == Term.monthly) {
            label.setVisibility(View.GONE);
            txtTotalPrice.setVisibility(View.GONE);
        } else {
            label.setText(String.format(getResources().getString(R.string.economy), price.savingsPercent.intValue() + "%"));
            txtTotalPrice.setVisibility(View.VISIBLE);
            text = String.format(getResources().getString(R.string.club_plan_total_price_selected_period), price.currencyCode + " " + format.format(price.totalPrice));
            txtTotalPrice.setText(text);
        }

        // A positive originalPrice means an introductory price is in effect, so the regular price
        // is shown struck through next to it.
        if (price.originalPrice > 0) {
            text = price.currencyCode + " " + format.format(price.originalPrice);
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new StrikethroughSpan(), 0, text.length(), 0);
            txtTotalPriceBefore.setText(spannable);
            txtTotalPriceBefore.setVisibility(View.VISIBLE);
        } else {
            txtTotalPriceBefore.setVisibility(View.GONE);
        }

        // Economia do plano anual em relacao a 12 meses do plano mensal
        final PlanType annualPlan = localeKey.tier == PlanTier.PRO ? PlanType.pro_annual : PlanType.club_annual;
        final PlanType monthlyPlan = localeKey.tier == PlanTier.PRO ? PlanType.pro_monthly : PlanType.club_monthly;

        // Recomputes the annual savings tip for the selected product's tier, so the tip follows
        // the visible tier; it uses the same formula and truncation as the tab methods.
        double annualValue = skuDetailsMap.get(annualPlan.name()).getPriceAmountMicros();
        annualValue = annualValue / MICROS_PER_UNIT;

        double monthlyValue = skuDetailsMap.get(monthlyPlan.name()).getPriceAmountMicros() * 12;
        monthlyValue = monthlyValue / MICROS_PER_UNIT;

        double _percent = (1 - annualValue / monthlyValue) * 100;
        if (localeKey.tier == PlanTier.PRO) {
            txtProTipsPayment.setText(String.format(getResources().getString(R.string.pro_payment_tip), (int) _percent + "%"));
        } else {
            txtClubTipsPayment.setText(String.format(getResources().getString(R.string.subscription_payment_tip), (int) _percent + "%"));
        }
    }

    @Override
    public void onActivityResult(int tipo, int resultCode, @Nullable Intent data) {
        super.onActivityResult(tipo, resultCode, data);

        // Request code 3 is the login started in onResume.
        if (tipo == 3) {
            if (resultCode == RESULT_OK) {
                // When a feature level was requested and the signed-in user's plan already reaches
                // it, the activity returns RESULT_OK without showing the paywall; otherwise it
                // builds the screen.
                if (requestedFeature != -1) {
                    AuthManager.restoreSession(this);
                    long planRequired = AuthManager.instance.user.getPlan();
                    if (planRequired >= requestedFeature) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                }
                setupScreen();
            } else {
                // Cancelling the login cancels the paywall too.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Stores a history record built from the purchase's package, order id, token and first product
     * id, plus the two given dates and the product's billing period. The listener passes the trial
     * end (null without a trial) as the start date and the period end as the end date.
     */
    public static void savePurchase(PaymentActivity context, Purchase purchase, SkuDetails skuDetails, Date startDate, Date endDate) {
        PurchaseDTO p = new PurchaseDTO(purchase.getPackageName(),
            purchase.getOrderId(),
            purchase.getPurchaseToken(),
            purchase.getSkus().get(0),
            startDate,
            endDate,
            skuDetails.getSubscriptionPeriod());

        FirestoreRepository.getInstance().addPurchaseHistoric(p);
    }

    /**
     * Applies remote config: which terms each tier offers, the default tier and term (optionally
     * overridden by the deep-link product id), and the audio feature row. It then calls
     * refreshScreens, first loading the last purchase when the user has an active subscription.
     */
    @Override
    public void onConfigReady(RemoteConfigManager.RemoteConfigHolder remoteConfig) {
        showClubAnnual = remoteConfig.config.getBoolean("EXIBIR_CLUB_ANUAL");
        showClubSemiannual = remoteConfig.config.getBoolean("EXIBIR_CLUB_SEMESTRAL");
        showClubQuarterly = remoteConfig.config.getBoolean("EXIBIR_CLUB_TRIMESTRAL");
        showClubMonthly = remoteConfig.config.getBoolean("EXIBIR_CLUB_MENSAL");

        showProAnnual = remoteConfig.config.getBoolean("EXIBIR_PRO_ANUAL");
        showProSemiannual = remoteConfig.config.getBoolean("EXIBIR_PRO_SEMESTRAL");
        showProQuarterly = remoteConfig.config.getBoolean("EXIBIR_PRO_TRIMESTRAL");
        showProMonthly = remoteConfig.config.getBoolean("EXIBIR_PRO_MENSAL");

        prorationMode = (int) remoteConfig.config.getLong("PRORATION_MODE");

        String planTypeDefaultStr = remoteConfig.config.getString("DEFAULT_SUBSCRIPTION_PLAN");
        // Labels are compared case-insensitively. With no match the tier stays FREE, which is
        // neither PRO nor CLUB, so refreshScreens leaves the club tab shown.
        planType = PlanTier.FREE;
        for (PlanTier tipoPlano : PlanTier.values()) {
            if (tipoPlano.label.toLowerCase().equals(planTypeDefaultStr.toLowerCase())) {
                planType = tipoPlano;
                break;
            }
        }

        // Term.valueOf throws unless the config string is exactly a Term name, such as "annual".
        subscriptionPeriod = Term.valueOf(remoteConfig.config.getString("DEFAULT_SUBSCRIPTION_PERIOD"));

        // A deep-link id overrides both defaults. "pro_quarterly" picks PRO and takes the text
        // after the first underscore, "quarterly", as the term; any id without "pro" picks CLUB.
        if (!TextUtils.isEmpty(productId)) {
            planType = productId.toLowerCase().contains("pro") ?
                PlanTier.PRO :
                PlanTier.CLUB;

            if (productId.contains("_"))
                try {
                    subscriptionPeriod = Term.valueOf(productId.toLowerCase().substring(productId.indexOf("_") + 1));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("deeplink productID: " + productId);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

        }

        if (remoteConfig.config.getBoolean("EXIBIR_BIBLIOTECA_AUDIO")) {
            clubFeatureAudio.setVisibility(View.VISIBLE);
            proFeatureAudio.setVisibility(View.VISIBLE);
        } else {
            clubFeatureAudio.setVisibility(View.GONE);
            proFeatureAudio.setVisibility(View.GONE);
        }

        FirebaseUser _user = FirebaseAuth.getInstance().getCurrentUser();
        UserFirestoreDTO _userDto = AuthManager.instance.user;
        // Without a signed-in user or an active subscription purchase, the screen is built right
        // away.
        if (_user == null || _userDto == null || !_userDto.hasActiveSubscriptionPurchase()) {
            refreshScreens();
            return;
        } else {
            // The last purchase document is read using the order id stored as lastPurchase. A
            // failed read leaves purchase unchanged, a missing document clears it, and the screen
            // is built in every case.
            FirestoreRepository.getInstance().userDocument()
                .collection("purchases")
                .document(_userDto.getLastPurchase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                purchase = task.getResult().toObject(PurchaseDTO.class);
                            } else {
                                purchase = null;
                            }
                        }
                        refreshScreens();
                    }
                });
        }
    }

    /**
     * Ends a successful purchase flow. It logs an ACKNOWLEDGE_PURCHASE analytics event with the
     * response code and reports a non-zero code to Crashlytics, then returns RESULT_OK either way,
     * since the plan was already written to Firestore.
     */
    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult ackBillingResult) {
        AnalyticsTracker reporter = AnalyticsTracker.getInstance(PaymentActivity.this);
        Bundle bundle = new Bundle();
        bundle.putInt("CODIGO", ackBillingResult.getResponseCode());
        reporter.firebaseAnalytics.logEvent("ACKNOWLEDGE_PURCHASE", bundle);
        if (ackBillingResult.getResponseCode() != 0) {
            // Assumes a signed-in user; the email is logged when present, otherwise the uid.
            FirebaseUser _user = FirebaseAuth.getInstance().getCurrentUser();
            String _userStr = !TextUtils.isEmpty(_user.getEmail()) ? _user.getEmail() : _user.getUid();
            FirebaseCrashlytics.getInstance().log("AcknowledgePurchase:" + ackBillingResult.getResponseCode());
            FirebaseCrashlytics.getInstance().log("user:" + _userStr);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Erro no acknowledge"));
        }
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Derives a PlanPrice for one product: the amount charged per period, the regular price when
     * an introductory price applies, the monthly equivalent, and the savings against twelve
     * charges of the same tier's monthly product. skuDetails must contain that monthly product.
     */
    public static PlanPrice buildPlanPrice(SkuDetails sku, HashMap<String, SkuDetails> skuDetails) {
        // atualizacao das informações
        PlanPrice price = new PlanPrice();

        // recupera a moeda de pagamento
        price.currencyCode = sku.getPriceCurrencyCode();

        String precoStr = sku.getPrice();
        int i = precoStr.length();
        do {
            i--;
            if (i < 0) {
                i = 0;
                break;
            }
        } while ("0123456789.,".indexOf(precoStr.charAt(i)) >= 0);
        precoStr.substring(0, i + 1).trim();

        // guarda o id do plano
        price.productId = sku.getSku();

        sku.getDescription();

        // With an introductory price, the charge is the introductory amount and the regular price
        // is kept as originalPrice. Otherwise the charge is the regular price and originalPrice is
        // 0, which selectSubscription reads as no strikethrough.
        long livroMillis = sku.getIntroductoryPriceAmountMicros();
        if (livroMillis > 0) {
            //se tem preço introdutorio, o preco normal aparece riscado
            price.originalPrice = sku.getPriceAmountMicros() / MICROS_PER_UNIT;
        } else {
            livroMillis = sku.getPriceAmountMicros();
            price.originalPrice = 0d;
        }
        double livro = livroMillis / MICROS_PER_UNIT;

        // Reads the ISO period as P, one digit and a unit, e.g. "P3M". Only the digit at index 1
        // is parsed, so this expects single-digit counts.
        char[] priceJson = sku.getSubscriptionPeriod().toCharArray();
        int periodo = Integer.valueOf(String.valueOf(priceJson[1]));

        // Scales one period's charge to a year. "P3M" gives 12/3 = 4 and 29.90 × 4 = 119.60, "P1W"
        // gives 52 periods, and "P1Y" keeps the price. Integer division rounds the periods per
        // year down, and a unit not listed, such as days, leaves the price of one period.
        switch (priceJson[2]) {
            case 'W': {
                periodo = 52 / periodo;
                livro = ((double) periodo) * livro;
                break;
            }
            case 'M': {
                periodo = 12 / periodo;
                livro = ((double) periodo) * livro;
                break;
            }
            case 'Y': {
                livro = ((double) periodo) * livro;
                break;
            }
        }

        price.totalPrice = livro;//Preco total anual (para comparacao)

        // The annual figure divided by 12 is the monthly equivalent, e.g. 119.60 / 12 ≈ 9.97.
        livro = livro / 12;//Valor total dividido pra gerar o valor por 1 mes de plano
        price.monthlyPrice = livro;


        PlanType localeKey = PlanType.valueOf(sku.getSku()).tier == PlanTier.PRO ?
            PlanType.pro_monthly :
            PlanType.club_monthly;

        double totalValueCurrentPro = price.totalPrice;

        // Compares the annualized price with twelve charges of the tier's monthly product. With a
        // monthly price of 12.90, (1 - 119.60 / 154.80) × 100 ≈ 22.74%. The monthly product
        // itself, without an introductory price, gets 0%.
        double totalValueYearPro = skuDetails.get(localeKey.name()).getPriceAmountMicros();
        totalValueYearPro = totalValueYearPro / MICROS_PER_UNIT;
        // compara com 12 meses da assinatura mensal
        totalValueYearPro = totalValueYearPro * 12;

        price.savingsPercent = (1 - totalValueCurrentPro / totalValueYearPro) * 100;

        // totalPrice is overwritten with the amount charged per period, which selectSubscription
        // shows as the total for the term. The annual figure survives only in monthlyPrice and
        // savingsPercent.
        price.totalPrice = livroMillis / MICROS_PER_UNIT;// valor cobrado por periodo
        return price;
    }

    /**
     * Pay button guard: a purchase needs a network connection and the product list.
     */
    public boolean isReadyToPurchase(PaymentActivity activity) {
        // The network check comes first and is the only failure with a message; an empty or
        // missing product map returns false silently.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.no_internet_error, Toast.LENGTH_LONG).show();
            return false;
        }
        return activity.skuDetailsMap != null && !activity.skuDetailsMap.isEmpty();
    }

    /**
     * Runs after the user document took the new plan: stores it in the local session, saves the
     * purchase and acknowledges it once it is purchased (a pending one is left for later).
     */
    public static class SubscriptionUpdateListener implements OnCompleteListener<Void> {
        public final PaymentActivity context;
        /**
         * expirationDate is the effective expiration written to the cached user; the other two
         * dates go to the purchase record.
         */
        public final Date expirationDate, freeTrialEndDate, nextExpirationDate;
        public final String orderId;
        public final PlanTier plan;
        public final Purchase purchase;
        public final SkuDetails skuDetails;
        /**
         * 1 for a completed purchase, 2 for a pending one, as set in onPurchasesUpdated.
         */
        public final int purchaseState;

        public SubscriptionUpdateListener(PaymentActivity context, Date expirationDate, String orderId, PlanTier plan,
                                          Purchase purchase, SkuDetails skuDetails, Date freeTrialEndDate,
                                          Date nextExpirationDate, int purchaseState) {
            this.context = context;
            this.expirationDate = expirationDate;
            this.orderId = orderId;
            this.plan = plan;
            this.purchase = purchase;
            this.skuDetails = skuDetails;
            this.freeTrialEndDate = freeTrialEndDate;
            this.nextExpirationDate = nextExpirationDate;
            this.purchaseState = purchaseState;
        }

        @Override
        public void onComplete(@NonNull Task<Void> task) {
            // If the Firestore update failed, nothing is saved locally or acknowledged, and the
            // activity stays open.
            if (!task.isSuccessful()) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NA ALTERAÇÃO DE PLANO", task.getException()));
                Toast.makeText(context, context.getString(R.string.error_pay_proccessing), Toast.LENGTH_LONG).show();
                context.dismissDialog();
                return;
            }
            // The cached user is updated with the same values written to Firestore, so the session
            // matches the document without a reload.
            UserFirestoreDTO user = AuthManager.instance.user;
            if (user != null) {
                user.setPlanEnum(plan);
                user.setNextExpirationDate(expirationDate);
                user.setLastPurchase(orderId);
                user.setAutoRenewing(true);
                AuthManager.instance.setUser(user, context);
            }
            savePurchase(context, purchase, skuDetails, freeTrialEndDate, nextExpirationDate);
            // Acknowledgement is requested only for a completed purchase that is not yet
            // acknowledged, and its callback, onAcknowledgePurchaseResponse, finishes the
            // activity. In every other case the activity finishes here with RESULT_OK.
            if (purchaseState == 1 && !purchase.isAcknowledged()) {
                context.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), context);
            } else {
                context.setResult(RESULT_OK);
                context.finish();
            }
        }
    }

    /**
     * Prices in currency units for one product, built by buildPlanPrice and keyed by product id in
     * planPrices.
     */
    public static class PlanPrice {
        public String currencyCode;
        /**
         * monthlyPrice is the annualized price divided by 12, and totalPrice is the charge per
         * period. originalPrice is the regular price under an introductory offer, or 0 otherwise,
         * and savingsPercent is the saving against twelve monthly charges.
         */
        public Double monthlyPrice, totalPrice, originalPrice, savingsPercent;
        public String productId;
    }
}
