/*
 * Loads the store product catalogue, turns each product into a ProductItem price summary, and
 * applies purchase results to the signed-in user's Firestore document. One shared INSTANCE is
 * reset by init, which builds a Play BillingClient and connects. onBillingSetupFinished then
 * queries the one in-app product and the subscription plans, and onSkuDetailsResponse fills
 * skuDetailsMap, productItems and standardProduct; once both kinds have arrived it asks
 * RemoteConfigManager to fetch config. onPurchasesUpdated reads those maps to write plan or
 * standard-version fields, and reports outcomes through callback, which is cast to
 * BillingErrorHandler. Static helpers turn ISO-8601 style periods such as "P3M" into days, labels
 * and monthly prices.
 */
package app.billing;

import android.text.TextUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.core.BaseActivity;
import app.core.BillingErrorHandler;
import app.firebase.FirestoreRepository;
import app.model.PlanType;
import app.model2.PlanTier;
import app.ui2.AppUtils;

import br.com.eltara.PurchaseProductsActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;
import br.com.eltara.views.dialog.CallToPaymentDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.Timestamp;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Acts as the listener for every Play Billing callback and for the Huawei product query, so all
 * results land on the same instance and share its maps and flags.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener, com.huawei.hmf.tasks.OnCompleteListener<ProductInfoResult> {

    /**
     * Created eagerly and never replaced; init only overwrites its fields, so code holding this
     * reference keeps seeing the current catalogue.
     */
    public static BillingManager INSTANCE = new BillingManager();

    /**
     * Monitor held by init, setup and the catalogue callbacks, so a new init cannot swap
     * skuDetailsMap or productItems while a response is writing into them.
     */
    public static Object LOCK = new Object();

    /**
     * The Activity from the most recent init call; the acknowledge analytics and the user-saving
     * helpers use it.
     */
    public Context context;
    public BillingClient billingClient;
    public PurchaseListener purchaseListener;
    /**
     * Holds store details for both in-app and subscription SKUs, keyed by SKU and replaced on
     * every full load; buildProductItem reads the monthly plans from it, and onPurchasesUpdated
     * reads the purchased SKU.
     */
    public HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * Filled only from a response list that held at least one non-standard SKU, and then with
     * every item of that list.
     */
    public HashMap<String, ProductItem> productItems = new HashMap<>();
    public ProductItem standardProduct = null;

    /**
     * Set by init when a load starts and cleared only by the response that completes both flags;
     * while it is set, a non-forced init returns at once.
     */
    public boolean inProgress = false;
    /**
     * Reset to false on each successful setup; together with hasStandardProduct it decides when
     * the catalogue counts as loaded.
     */
    public boolean hasSubscriptions = false;
    public boolean hasStandardProduct = false;
    /**
     * Read only to build the product label in the purchase log line.
     */
    public ProductItem selectedProduct;

    /**
     * Must also implement BillingErrorHandler, because every purchase outcome casts it to that
     * type; onFinished runs after each acknowledge response.
     */
    public PurchaseFlowCallback callback;

    /**
     * Store prices arrive in micro-units, so dividing by one million gives the amount, e.g.
     * 9990000 becomes 9.99.
     */
    public static final Double MICROS_PER_UNIT = 1000000D;

    /**
     * Maps a subscription period code to its label resource; getPlanLabel looks it up with the
     * productType argument.
     */
    public static HashMap<String, Integer> PLAN_NAMES = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("P1Y", R.string.plan_annual);
            put("P1M", R.string.plan_monthly);
            put("P3M", R.string.plan_quarterly);
            put("P6M", R.string.plan_semiannual);
        }
    };



    /**
     * Declares no methods; init and the callbacks cast the stored listener to BillingErrorHandler,
     * so the object passed in must implement that too.
     */
    public interface PurchaseListener {

    }

    public static void showPaymentDialog(Activity activity, CallToPaymentDialog.PaymentPlan plan) {
        CallToPaymentDialog dialog = new CallToPaymentDialog(activity);
        dialog.setPlan(plan);
        dialog.show(null);
    }


    /**
     * The minimum tier travels as the INTENT_MIN_PLAN extra holding its level; when minPlan is
     * null the extra is simply absent.
     */
    public static void startPurchaseForResult(Activity activity, int requestCode, PlanTier minPlan) {
        Intent intent = new Intent(activity, PurchaseProductsActivity.class);

        if (minPlan != null) {
            intent.putExtra("INTENT_MIN_PLAN", minPlan.level);
        }
        activity.startActivityForResult(intent, requestCode);

    }

    public static void startPurchase(BaseActivity activity, PlanTier minPlan) {
        Intent intent = new Intent(activity, PurchaseProductsActivity.class);
        if (minPlan != null) {
            intent.putExtra("INTENT_MIN_PLAN", minPlan.level);
        }
        // Activities flagged portraitLocked are pinned to portrait before the purchase screen
        // opens.
        if (activity.portraitLocked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity.startActivity(intent);
    }


    /**
     * Starts or refreshes the catalogue load; without forceRefresh it does nothing while a load is
     * running, and only refetches config once both kinds of product have loaded.
     */
    public static void init(Activity activity, boolean forceRefresh, PurchaseListener listener) {

        synchronized (LOCK) {
            // The billing client needs a listener for purchase updates.
            if (INSTANCE == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            // The context and listener are swapped on every call, even on the early returns below,
            // so later callbacks report to the latest caller.
            INSTANCE.context = activity;
            INSTANCE.purchaseListener = listener;


            if (!forceRefresh) {

                if (INSTANCE.inProgress) {
                    return;
                }

                if (INSTANCE.hasStandardProduct && INSTANCE.hasSubscriptions) {
                    RemoteConfigManager.fetchConfig((BillingErrorHandler) listener);
                    return;
                }
            }


            INSTANCE.inProgress = true;
            // Fresh maps drop entries from an earlier load before the new queries start filling
            // them.
            INSTANCE.productItems = new HashMap<>();

            // INSTANCE itself is registered for purchase updates; Play Billing requires
            // enablePendingPurchases before it will build the client.
            INSTANCE.billingClient = BillingClient.newBuilder(activity).setListener(INSTANCE).enablePendingPurchases().build();


            INSTANCE.skuDetailsMap = new HashMap<>();

            // The connection is asynchronous; its outcome arrives in onBillingSetupFinished on the
            // same instance.
            INSTANCE.billingClient.startConnection(INSTANCE);
            return;
        }
    }

    /**
     * Returns null for an unknown id or before the subscription details have been processed.
     */
    public ProductItem getProductItem(String productId) {
        return productItems.get(productId);
    }

    /**
     * Converts store details into a ProductItem. A subscription's discount compares its monthly
     * cost with the same tier's monthly plan, e.g. P3M at 29.97 is 9.99 a month; against a 12.99
     * monthly plan that gives about 23.1 percent. For this, skuDetailsMap must already hold that
     * monthly plan.
     */
    public final ProductItem buildProductItem(SkuDetails details) {

        ProductItem productItem = new ProductItem();

        productItem.currency = details.getPriceCurrencyCode();
        productItem.productId = details.getSku();
        productItem.period = details.getSubscriptionPeriod();
        // Gives 0 when the product has no free trial period or the period cannot be parsed.
        productItem.trialDays = parsePeriodDays(details.getFreeTrialPeriod());
        String description = details.getDescription();

        long priceAmountMicros = details.getPriceAmountMicros();

        productItem.price = priceAmountMicros / MICROS_PER_UNIT;

        productItem.introPrice = 0D;
        productItem.discountPercent = 0D;

        // A non-empty subscription period marks a subscription; in-app products take the else
        // branch.
        if (!TextUtils.isEmpty(productItem.period)) {

            long introPriceMicros = details.getIntroductoryPriceAmountMicros();

            // When an introductory price exists, introPrice keeps the regular price, and the intro
            // amount is used for both the monthly discount and the final price.
            if (introPriceMicros > 0) {
                productItem.introPrice = details.getPriceAmountMicros() / MICROS_PER_UNIT;

                priceAmountMicros = introPriceMicros;
            }

            Double monthlyPrice = computeMonthlyPrice(priceAmountMicros, details.getSubscriptionPeriod());

            // The tier comes from the PlanType whose name equals the SKU; PRO compares against
            // pro_monthly and every other tier against club_monthly.
            PlanType monthlyPlan = PlanTier.PRO == PlanType.findByName(details.getSku()).tier ? PlanType.pro_monthly : PlanType.club_monthly;

            SkuDetails monthlySkuDetails = skuDetailsMap.get(monthlyPlan.name());

            Double plainMonthlyPrice = monthlySkuDetails.getPriceAmountMicros() / MICROS_PER_UNIT;

            // The monthly plan compared with itself gives 0 percent; a cheaper per-month price
            // gives a positive value.
            productItem.discountPercent = (1 - (monthlyPrice / plainMonthlyPrice)) * 100;

            // Overwrites the base price set earlier with the effective price, which is the intro
            // amount when there is one.
            productItem.price = priceAmountMicros / MICROS_PER_UNIT;

        } else {

            long originalPrice = 0;

            // The original price is read only when the raw JSON carries that field; otherwise it
            // equals the current price, so no discount is recorded.
            if (details.getOriginalJson().contains("original_price_micros")) {
                originalPrice = details.getOriginalPriceAmountMicros();
            } else {
                originalPrice = details.getPriceAmountMicros();
            }

            // Example: an original price of 20000000 and a current price of 15000000 give
            // introPrice 20.0 and discountPercent 25.
            if (originalPrice > 0 && originalPrice != priceAmountMicros) {
                productItem.introPrice = originalPrice / MICROS_PER_UNIT;

                productItem.discountPercent = (1 - (priceAmountMicros / (double) originalPrice)) * 100;
            }
        }
        return productItem;
    }

    /**
     * Same mapping as buildProductItem, but from Huawei ProductInfo fields; only the in-app branch
     * reaches the return.
     */
    public final ProductItem buildProductItemFromHuawei(ProductInfo skuDetails) {

        ProductItem productItem = new ProductItem();

        productItem.currency = skuDetails.getCurrency();
        productItem.productId = skuDetails.getProductId();
        productItem.period = skuDetails.getSubPeriod();
        productItem.trialDays = parsePeriodDays(skuDetails.getSubFreeTrialPeriod());
        String description = skuDetails.getProductDesc();

        long priceAmountMicros = skuDetails.getMicrosPrice();

        productItem.price = priceAmountMicros / MICROS_PER_UNIT;

        productItem.introPrice = 0D;
        productItem.discountPercent = 0D;

        if (!TextUtils.isEmpty(productItem.period)) {

            long introPriceMicros = skuDetails.getSubSpecialPriceMicros();

            if (introPriceMicros > 0) {
                productItem.introPrice = skuDetails.getMicrosPrice() / MICROS_PER_UNIT;

                priceAmountMicros = introPriceMicros;
            }

            Double monthlyPrice = computeMonthlyPrice(priceAmountMicros, skuDetails.getSubPeriod());

            PlanType monthlyPlan = PlanTier.PRO == PlanType.findByName(skuDetails.getProductId()).tier ? PlanType.pro_monthly : PlanType.club_monthly;

            monthlyPlan.name();

            // Subscriptions of this store are not supported and fail here.
            throw new NullPointerException();

        } else {

            long originalPrice = 0;

            // The Huawei original price is used directly, with no presence check.
            originalPrice = skuDetails.getOriginalMicroPrice();

            if (originalPrice > 0 && originalPrice != priceAmountMicros) {
                productItem.introPrice = originalPrice / MICROS_PER_UNIT;

                productItem.discountPercent = (1 - (priceAmountMicros / (double) originalPrice)) * 100;
            }
        }
        return productItem;
    }

    /**
     * Turns "P7D" into 7, "P2W" into 14, "P3M" into 90 (30-day months) and "P1Y" into 365. Null,
     * composite values like "P1Y2M" and non-numeric counts all hit the catch and give 0; an
     * unknown unit letter also gives 0.
     */
    public static int parsePeriodDays(String duration) {

        try {

            // Takes the digits between the leading 'P' and the trailing unit letter.
            int durationTimes = Integer.parseInt(String.valueOf(Integer.valueOf(duration.substring(1, duration.length() - 1))));

            int days = 0;

            char period = duration.toCharArray()[duration.toCharArray().length - 1];

            switch (period) {
                case 'D':
                    days = durationTimes;
                    break;
                case 'W':
                    days = durationTimes * 7;
                    break;
                case 'M':
                    days = durationTimes * 30;
                    break;
                case 'Y':
                    days = durationTimes * 365;
                    break;

            }
            return days;
        } catch (Exception e) {

            return 0;
        }
    }


    /**
     * Returns an empty string for an empty id or an unmapped period. An id containing "gift", in
     * any case, always gets the gift label, whatever the period.
     */
    public static String getPlanLabel(Context context, String productId, String productType) {

        String label = "";

        if (TextUtils.isEmpty(productId)) {
            return label;
        }

        boolean isGift = productId.toLowerCase().contains("gift");

        Integer labelId = PLAN_NAMES.get(productType);

        if (isGift) {
            labelId = R.string.plan_gift;
        } else if (labelId == null) {
            return label;
        }

        label = context.getString(labelId);

        return label;
    }


    /**
     * Expects a single-digit count at index 1 and the unit letter at index 2. For example, P1Y at
     * 119.88 gives 9.99, and P1W at 2.00 gives 2 * 52 / 12, about 8.67. For a 'D' period the price
     * comes back unchanged.
     */
    public static Double computeMonthlyPrice(long priceAmountMicros, String period) {

        double price = priceAmountMicros / MICROS_PER_UNIT;

        char[] periodChar = period.toCharArray();

        int amount = Integer.parseInt(String.valueOf(periodChar[1]));

        switch (periodChar[2]) {

            case 'Y':
                price /= 12 * amount;
                break;
            case 'W':
                price = price * 52 / (12 * amount);
                break;
            case 'M':
                price /= amount;
                break;
        }


        return price;
    }

    /**
     * The codes follow Play Billing: 0 OK, 1 user canceled, -3 timeout, -2/-1/2/3 unavailable or
     * disconnected, 5/6 developer or general error, and 7/8 already owned or not owned.
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {

        synchronized (LOCK) {

            switch (result.getResponseCode()) {
                case 1:
                    ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.USER_CANCELED, result.getDebugMessage());
                    break;

                case 0:
                    System.out.println(result.getResponseCode());

                    hasSubscriptions = false;
                    hasStandardProduct = false;

                    // standard_version is the only in-app product queried.
                    List<String> inApp = Arrays.asList("standard_version");

                    // The first ten plans are queried as subscriptions.
                    List<String> subs = new ArrayList<>();
                    PlanType[] plans = PlanType.values();
                    // Needs PlanType to declare at least ten constants; their declaration order
                    // decides which ones are queried.
                    for (int index = 0; index < 10; index++) {
                        subs.add(plans[index].name());
                    }

                    SkuDetailsParams inAppParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.INAPP).setSkusList(new ArrayList<>(inApp)).build();
                    // Both queries answer asynchronously into onSkuDetailsResponse, in any order,
                    // which is why completion is tracked with two flags.
                    billingClient.querySkuDetailsAsync(inAppParams, this);

                    SkuDetailsParams subsParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS).setSkusList(new ArrayList<>(subs)).build();
                    billingClient.querySkuDetailsAsync(subsParams, this);
                    break;
                case -3:
                    ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.SERVICE_TIMEOUT, result.getDebugMessage());
                    break;
                case -2:
                case -1:
                case 2:
                case 3:
                    ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.SERVICE_UNAVAILABLE, result.getDebugMessage());
                    break;
                case 5:
                case 6:
                    ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.GENERIC_ERROR, result.getDebugMessage());
                    break;
                // Ownership codes are ignored during setup, so no error is shown for them.
                case 7:
                case 8:
                    break;
                default:
            }


        }
    }

    /**
     * Handles one query's result at a time: the in-app list sets standardProduct, and the
     * subscription list fills productItems.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        synchronized (LOCK) {

            if (billingResult.getResponseCode() != 0) {
                ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.GENERIC_ERROR, billingResult.getDebugMessage());

                return;
            }

            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.GENERIC_ERROR, billingResult.getDebugMessage());
                return;
            }

            boolean hasSubscriptionProduct = false;

            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals("standard_version")) {
                    standardProduct = buildProductItem(skuDetails);
                    hasStandardProduct = true;
                } else {
                    hasSubscriptionProduct = hasSubscriptions = true;

                }

                // The map is filled for the whole list before any item is built, because building
                // a subscription reads its tier's monthly plan from this map.
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);

            }

            // A second pass, so every monthly plan in the batch is already in skuDetailsMap when
            // discounts are computed.
            if (hasSubscriptionProduct) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    ProductItem productItem = buildProductItem(skuDetails);

                    productItems.put(skuDetails.getSku(), productItem);
                }
            }

            // Only the response that completes the second flag triggers the config fetch and ends
            // the load, whichever query arrives first.
            if (hasStandardProduct && hasSubscriptions) {
                RemoteConfigManager.fetchConfig((BillingErrorHandler) purchaseListener);
                inProgress = false;
            }


        }


    }


    /**
     * Huawei counterpart of onSkuDetailsResponse; an empty product list returns with no error
     * shown.
     */
    @Override
    public void onComplete(com.huawei.hmf.tasks.Task<ProductInfoResult> task) {
        synchronized (LOCK) {

            if (task.isSuccessful()) {
                ProductInfoResult productInfoResp = task.getResult();

                List<ProductInfo> productList = productInfoResp.getProductInfoList();

                if (productList == null || productList.isEmpty()) {
                    return;
                }

                for (ProductInfo productInfo : productList) {
                    if (productInfo.getProductId().equals("standard_version")) {
                        standardProduct = buildProductItemFromHuawei(productInfo);
                        hasStandardProduct = true;
                    } else {
                        hasSubscriptions = true;

                    }

                    productInfo.getProductId();

                    // Products of this store are not supported and fail here.
                    throw new NullPointerException();
                }

                if (hasStandardProduct && hasSubscriptions) {
                    RemoteConfigManager.fetchConfig((BillingErrorHandler) purchaseListener);
                    inProgress = false;
                }



            } else {

                // A failed Huawei query is recorded in Crashlytics and reported as a generic load
                // error.
                Exception e = task.getException();

                FirebaseCrashlytics.getInstance().recordException(e);

                ((BillingErrorHandler) purchaseListener).showLoadError(ErrorType.GENERIC_ERROR, e.getMessage());

                return;
            }
        }
    }

    /**
     * Runs after a purchase acknowledge; callback.onFinished is called whether or not the
     * acknowledge succeeded.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {

        // Reports the acknowledge result to analytics.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        Bundle bundle = new Bundle();
        // The Play response code goes to the ACKNOWLEDGE_PURCHASE analytics event under the key
        // CODIGO.
        bundle.putInt("CODIGO", result.getResponseCode());
        tracker.firebaseAnalytics.logEvent("ACKNOWLEDGE_PURCHASE", bundle);


        // Any non-OK code adds Crashlytics breadcrumbs with the session's user name and records a
        // non-fatal exception.
        if (result.getResponseCode() != 0) {

            AuthManager.Session session = AuthManager.instance.session;

            FirebaseCrashlytics.getInstance().log("AcknowledgePurchase:" + result.getResponseCode());
            FirebaseCrashlytics.getInstance().log("user:" + session.getUserName());
            FirebaseCrashlytics.getInstance().recordException(new Exception("Erro no acknowledge"));

        }

        callback.onFinished();
    }


    /**
     * No reconnection is attempted here; only a later init builds and connects a new client.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    public interface PurchaseFlowCallback {
        void onFinished();
    }

    /**
     * Routes a purchase result to the UI through callback and, on success, writes each purchase to
     * the user's Firestore document.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchaseList) {

        String prodName = "product: ";
        if (selectedProduct != null) {
            prodName += selectedProduct.productId;
        } else {
            prodName += "null";
        }

        // Breadcrumb linking the response code to the product chosen, for the Crashlytics reports
        // below.
        FirebaseCrashlytics.getInstance().log(prodName + " - responseCode:" + result.getResponseCode());

        UserFirestoreDTO user = AuthManager.instance.user;

        switch (result.getResponseCode()) {

            case 7:
                ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_ITEM_ALREADY_OWNED, prodName);

                break;

            case 0:

                // Each purchase is routed by its first SKU: the standard version, a known
                // subscription, or an unknown product.
                for (Purchase purchase : purchaseList) {

                    SkuDetails skuDetails = skuDetailsMap.get(purchase.getSkus().get(0));

                    // Purchased (1) unless the store reports the purchase as pending (2).
                    int purchaseState;
                    // Any state other than pending counts as purchased.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        purchaseState = 1;
                    } else {
                        purchaseState = 2;
                    }
                    UserFirestoreDTO user2 = AuthManager.instance.user;

                    if (purchase.getSkus().get(0).equals("standard_version")) {

                        String orderId = purchase.getOrderId();

                        String purchaseToken = purchase.getPurchaseToken();
                        String packageName = purchase.getPackageName();
                        boolean isAcknowledged = purchase.isAcknowledged();

                        UserFirestoreDTO currentUser = AuthManager.instance.user;

                        // A missing or mismatched standardProduct records diagnostic keys and a
                        // non-fatal exception, saves purchase history only when a product exists,
                        // and reports a generic error.
                        if (standardProduct == null || !standardProduct.productId.equals("standard_version")) {

                            FirebaseCrashlytics.getInstance().log("ProductId não encontrado");
                            FirebaseCrashlytics.getInstance().setCustomKey("productId", standardProduct == null ? "null" : standardProduct.productId);
                            FirebaseCrashlytics.getInstance().setCustomKey("user", currentUser.toString());
                            FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchaseToken);
                            FirebaseCrashlytics.getInstance().setCustomKey("orderId", orderId);
                            FirebaseCrashlytics.getInstance().recordException(new Exception("ProductId não encontrado"));

                            if (standardProduct != null) {
                                savePurchase(standardProduct, orderId, null, null, purchaseToken, packageName);
                            }

                            ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.GENERIC_ERROR, null);

                        } else {

                            // A pending standard purchase writes standardUser as false and clears
                            // standardStore; a completed one also stamps the purchase date and an
                            // unverified flag.
                            boolean isPurchased = purchaseState == 1;

                            // Receives the Firestore update result along with the purchase data it
                            // needs for the follow-up steps.
                            SubscriptionUpdateListener listener = new SubscriptionUpdateListener(this, orderId,
                                    isPurchased, standardProduct, purchaseToken,
                                    packageName, purchaseState, isAcknowledged, currentUser);

                            if (isPurchased) {
                                FirestoreRepository.getInstance().userDocument().update("standardOrderID", orderId,
                                        "standardUser", isPurchased, "standardPurchaseDate", new Date(),
                                        "standardVerified", Boolean.FALSE, "standardStore", "GOOGLE")
                                        .addOnCompleteListener(listener);
                            } else {
                                FirestoreRepository.getInstance().userDocument().update("standardOrderID", orderId,
                                        "standardUser", isPurchased, "standardStore", null)
                                        .addOnCompleteListener(listener);
                            }
                        }

                    } else if (skuDetails != null) {
                        // Looked up under the same SKU that produced a non-null skuDetails in
                        // skuDetailsMap.
                        ProductItem productItem = productItems.get(purchase.getSkus().get(0));


                        String orderId = purchase.getOrderId();

                        String purchaseToken = purchase.getPurchaseToken();
                        String period = skuDetails.getSubscriptionPeriod();
                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                        String packageName = purchase.getPackageName();
                        boolean isAcknowledged = purchase.isAcknowledged();


                        AuthManager sessionUserHolder = AuthManager.instance;
                        UserFirestoreDTO userdto = sessionUserHolder.user;

                        FirebaseCrashlytics.getInstance().setCustomKey("Sku", productItem.productId);

                        PlanTier tier = PlanType.findByName(productItem.productId).tier;


                        // A free trial decides the stored expiration; e.g. a P1M plan with a P7D
                        // trial expires in 7 days, and without a trial in the days AppUtils gives
                        // for P1M.
                        Date nextExpirationDate = AppUtils.daysFromNow(AppUtils.parseDurationDays(period));
                        Date trialExpiration = TextUtils.isEmpty(freeTrialPeriod) ? null : AppUtils.daysFromNow(AppUtils.parseDurationDays(freeTrialPeriod));
                        Date expirationDate = trialExpiration == null ? nextExpirationDate : trialExpiration;

                        // The trial flag comes from the ProductItem's parsed trialDays, not from
                        // freeTrialPeriod.
                        boolean isTrial = productItem.trialDays > 0;


                        PurchaseCompleteListener listener = new PurchaseCompleteListener(this, productItem, orderId, period,
                                freeTrialPeriod,
                                isTrial, trialExpiration, nextExpirationDate, purchaseToken, packageName,
                                purchaseState, tier, sessionUserHolder, isAcknowledged, userdto);

                        // The trial branch also sets triedTrial; both writes mark the plan as
                        // auto-renewing from the store "GOOGLE".
                        if (isTrial) {
                            FirestoreRepository.getInstance().userDocument().update("plan", tier.level, "nextExpirationDate", new Timestamp(expirationDate), "lastPurchase", orderId,
                                    "autoRenewing", Boolean.TRUE, "triedTrial", Boolean.TRUE, "subscriptionStore", "GOOGLE")
                                    .addOnCompleteListener(listener);
                        } else {
                            FirestoreRepository.getInstance().userDocument().update("plan", tier.level, "nextExpirationDate", new Timestamp(expirationDate), "lastPurchase", orderId,
                                    "autoRenewing", Boolean.TRUE, "subscriptionStore", "GOOGLE")
                                    .addOnCompleteListener(listener);
                        }
                    } else {
                        // A SKU missing from skuDetailsMap is reported with its identifiers and
                        // shown as a generic error naming the SKU.
                        FirebaseCrashlytics.getInstance().setCustomKey("user", user2.getUid());
                        FirebaseCrashlytics.getInstance().setCustomKey("productId", purchase.getSkus().get(0));
                        FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchase.getPurchaseToken());
                        FirebaseCrashlytics.getInstance().setCustomKey("orderId", purchase.getOrderId());
                        FirebaseCrashlytics.getInstance().setCustomKey("isAcknowledged", String.valueOf(purchase.isAcknowledged()));
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Plano não encontrado ou já reconhecido"));

                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.GENERIC_ERROR, "product null - " + purchase.getSkus().get(0));

                    }

                }

                break;

            case 1:
                ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.USER_PURCHASE_CANCELED, prodName);
                break;
            // Developer and general errors log each purchase's identifiers, record an exception,
            // then fall through to the PAYMENT_ERROR result.
            case 5:
            case 6:
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        FirebaseCrashlytics.getInstance().log(purchase.toString());
                        FirebaseCrashlytics.getInstance().setCustomKey("user", user.getUid());
                        FirebaseCrashlytics.getInstance().setCustomKey("productId", purchase.getSkus().get(0));
                        FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchase.getPurchaseToken());
                        FirebaseCrashlytics.getInstance().setCustomKey("orderId", purchase.getOrderId());
                        FirebaseCrashlytics.getInstance().setCustomKey("isAcknowledged", String.valueOf(purchase.isAcknowledged()));

                    }
                }

                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO PAGAMENTO. Investigar. ResponseCode:" + result.getResponseCode() + " " + result.getDebugMessage()));
                // falls through
            case -2:
            case -1:
            case 2:
            case 3:
            case 4:
                ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_ERROR, prodName);
                break;
            // Not-owned results log the same identifiers but use their own exception message
            // before reporting PAYMENT_ERROR.
            case 8:
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        FirebaseCrashlytics.getInstance().log(purchase.toString());
                        FirebaseCrashlytics.getInstance().setCustomKey("user", user.getUid());
                        FirebaseCrashlytics.getInstance().setCustomKey("productId", purchase.getSkus().get(0));
                        FirebaseCrashlytics.getInstance().setCustomKey("purchaseToken", purchase.getPurchaseToken());
                        FirebaseCrashlytics.getInstance().setCustomKey("orderId", purchase.getOrderId());
                        FirebaseCrashlytics.getInstance().setCustomKey("isAcknowledged", String.valueOf(purchase.isAcknowledged()));

                    }
                }

                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO PAGAMENTO. ITEM_NOT_OWNED. ResponseCode:" + result.getResponseCode()));

                ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_ERROR, prodName);
                break;

            // Any other code, including the -3 timeout, is shown as a generic error.
            default:
                ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.GENERIC_ERROR, prodName);

        }


    }


    /**
     * Writes a purchase-history record to Firestore; the dates may be null, as in the
     * standard-version failure path.
     */
    public final void savePurchase(ProductItem productItem, String orderId, Date trialExpiration, Date nextExpirationDate, String purchaseToken, String packageName) {


        PurchaseDTO dto = new PurchaseDTO(packageName, orderId, purchaseToken, productItem.productId, trialExpiration, nextExpirationDate, productItem.period);

        FirestoreRepository.getInstance().addPurchaseHistoric(dto);

    }

    /**
     * Updates the in-memory session user for the standard version with store "GOOGLE", then
     * refreshes the analytics user properties.
     */
    public final void saveStandardPurchase(String orderId, boolean standardUser) {

        AuthManager userSession = AuthManager.instance;
        UserFirestoreDTO user = userSession.user;

        user.setStandardOrderID(orderId);
        user.setStandardUser(standardUser);
        user.setStandardStore("GOOGLE");
        userSession.setUser(user, context);
        AnalyticsTracker.logUserProperties(context);

    }

    /**
     * Applies a subscription to the session user using the same expiration rule as
     * onPurchasesUpdated; triedTrial is only ever set to true here, never cleared.
     */
    public final void savePlanPurchase(ProductItem productItem, String orderId, String period, String freeTrialPeriod, boolean isAutoRenewing, boolean isTrial) {

        AuthManager userSession = AuthManager.instance;

        Date nextExpirationDate = AppUtils.daysFromNow(AppUtils.parseDurationDays(period));
        Date trialExpiration = TextUtils.isEmpty(freeTrialPeriod) ?
                null : AppUtils.daysFromNow(AppUtils.parseDurationDays(freeTrialPeriod));
        Date expirationDate = trialExpiration != null ? trialExpiration : nextExpirationDate;


        PlanTier tier = PlanType.findByName(productItem.productId).tier;


        UserFirestoreDTO user = AuthManager.instance.user;
        user.setNextExpirationDate(expirationDate);
        user.setLastPurchase(orderId);
        user.setPlan(tier.level);
        user.setAutoRenewing(isAutoRenewing);
        user.setSubscriptionStore("GOOGLE");

        if (isTrial) {
            user.setTriedTrial(true);
        }

        userSession.setUser(user, context);
        AnalyticsTracker.logUserProperties(context);
    }

    /**
     * Load-time errors passed to BillingErrorHandler.showLoadError.
     */
    public enum ErrorType {
        GENERIC_ERROR,
        SERVICE_UNAVAILABLE,
        USER_NOT_LOGGED,
        SERVICE_TIMEOUT,
        USER_CANCELED
    }


    /**
     * Leaves INSTANCE and its maps in place; the next full init builds a new client.
     */
    public static void endConnection() {

        BillingClient client = INSTANCE.billingClient;
        if (client != null) {
            // Ends the Play billing connection and releases its resources.
            client.endConnection();
        }
    }


    /**
     * Purchase outcomes passed to BillingErrorHandler.showPurchaseResult.
     */
    public enum PurchaseError {
        GENERIC_ERROR,
        SERVICE_UNAVAILABLE,
        USER_NOT_LOGGED,
        SERVICE_TIMEOUT,
        USER_PURCHASE_CANCELED,
        PAYMENT_ERROR,
        PAYMENT_ITEM_ALREADY_OWNED,
        PAYMENT_PENDING
    }
}
