package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.BaseActivity;
import app.BillingErrorHandler;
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
import com.google.android.gms.internal.play_billing.zza;
import com.google.firebase.Timestamp;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

import d.a.a.a.g_2;
import d.e.e.o.i_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BillingManager implements d.a.a.a.i_2, d.a.a.a.e_2, d.a.a.a.k_2, d.a.a.a.b_2, d.f.c.a.c_2<ProductInfoResult> {

    public static BillingManager INSTANCE = new BillingManager();

    public static Object LOCK = new Object();

    public Context context;
    public d.a.a.a.c_2 billingClient;
    public PurchaseListener purchaseListener;
    public HashMap<String, SkuDetails> skuDetailsMap;
    public HashMap<String, ProductItem> productItems = new HashMap<>();
    public ProductItem standardProduct = null;

    public boolean inProgress = false;
    public boolean hasSubscriptions = false;
    public boolean hasStandardProduct = false;
    public ProductItem selectedProduct;

    public PurchaseFlowCallback callback;

    public static final Double MICROS_PER_UNIT = 1000000D;

    public static HashMap<String, Integer> PLAN_NAMES = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("P1Y", R.string.plan_annual);
            put("P1M", R.string.plan_monthly);
            put("P3M", R.string.plan_quarterly);
            put("P6M", R.string.plan_semiannual);
        }
    };



    public interface PurchaseListener {

    }

    public static void showPaymentDialog(Activity activity, CallToPaymentDialog.Callback callback) {
        new CallToPaymentDialog(activity).show(callback);
    }


    public static void startPurchaseForResult(Activity activity, int requestCode, PlanTier minPlan) {
        Intent intent = new Intent(activity, PurchaseProductsActivity.class);

        if (minPlan != null) {
            intent.putExtra("INTENT_MIN_PLAN", minPlan.level);
        }
        activity.startActivityForResult(intent, requestCode);

    }

    public static void startPurchase(BaseActivity activity, PlanTier minPlan) {
        Intent intent = new Intent(activity, PurchaseProductsActivity.class);
        if (activity.portraitLocked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity.startActivity(intent);
    }


    public static void init(Activity activity, boolean forceRefresh, PurchaseListener listener) {

        synchronized (LOCK) {
            INSTANCE.context = activity;
            INSTANCE.purchaseListener = listener;


            if (!forceRefresh) {

                if (INSTANCE.inProgress) {
                    return;
                }

                if (INSTANCE.hasStandardProduct && INSTANCE.hasSubscriptions) {
                    RemoteConfigManager.notifyReady((BillingErrorHandler) listener);
                    return;
                }
            }


            INSTANCE.inProgress = true;
            INSTANCE.productItems = new HashMap<>();

            // The billing client needs a listener for purchase updates.
            if (INSTANCE == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }

            INSTANCE.billingClient = new d.a.a.a.d_2(null, activity, INSTANCE);


            INSTANCE.skuDetailsMap = new HashMap<>();

            INSTANCE.billingClient.d(INSTANCE);
            return;
        }
    }

    public ProductItem getProductItem(String productId) {
        return productItems.get(productId);
    }

    public final ProductItem buildProductItem(SkuDetails details) {

        ProductItem productItem = new ProductItem();

        productItem.currency = details.b.optString("price_currency_code");
        productItem.productId = details.b();
        productItem.period = details.c();
        productItem.trialDays = parsePeriodDays(details.b.optString("freeTrialPeriod"));
        String description = details.b.optString("description");

        long priceAmountMicros = details.a();

        productItem.price = priceAmountMicros / MICROS_PER_UNIT;

        productItem.introPrice = 0D;
        productItem.discountPercent = 0D;

        if (!k.b.a.a_2.a(productItem.period)) {

            long introPriceMicros = details.b.optLong("introductoryPriceAmountMicros");

            if (introPriceMicros > 0) {
                productItem.introPrice = details.a() / MICROS_PER_UNIT;

                priceAmountMicros = introPriceMicros;
            }

            Double monthlyPrice = computeMonthlyPrice(priceAmountMicros, details.c());

            PlanType monthlyPlan = PlanTier.PRO == PlanType.findByName(details.b()).tier ? PlanType.pro_monthly : PlanType.club_monthly;

            SkuDetails monthlySkuDetails = skuDetailsMap.get(monthlyPlan.name());

            Double plainMonthlyPrice = monthlySkuDetails.a() * 12 / MICROS_PER_UNIT;

            productItem.discountPercent = (1 - (monthlyPrice / plainMonthlyPrice)) * 100;

            productItem.price = priceAmountMicros / MICROS_PER_UNIT;

        } else {

            long originalPrice = 0;

            if (details.b.has("original_price_micros")) {
                originalPrice = details.b.optLong("original_price_micros");
            } else {
                originalPrice = details.a();
            }

            if (originalPrice > 0 && originalPrice != priceAmountMicros) {
                productItem.introPrice = originalPrice / MICROS_PER_UNIT;

                productItem.discountPercent = (1 - (priceAmountMicros / (double) originalPrice)) * 100;
            }
        }
        return productItem;
    }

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

        if (!k.b.a.a_2.a(productItem.period)) {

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

            originalPrice = skuDetails.getOriginalMicroPrice();

            if (originalPrice > 0 && originalPrice != priceAmountMicros) {
                productItem.introPrice = originalPrice / MICROS_PER_UNIT;

                productItem.discountPercent = (1 - (priceAmountMicros / (double) originalPrice)) * 100;
            }
        }
        return productItem;
    }

    public static int parsePeriodDays(String duration) {

        try {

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


    public static String getPlanLabel(Context context, String productId, String productType) {

        String label = "";

        if (k.b.a.a_2.a(productId)) {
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


    public static Double computeMonthlyPrice(long priceAmountMicros, String period) {

        double price = priceAmountMicros / MICROS_PER_UNIT;

        char[] periodChar = period.toCharArray();

        int amount = Integer.parseInt(String.valueOf(periodChar[1]));

        switch (periodChar[2]) {

            case 'Y':
                price *= amount;
                break;
            case 'W':
                int numberOfMonths = 52 / amount;
                price *= numberOfMonths;
                break;
            case 'M':
                int number = 12 / amount;
                price *= number;
                break;
        }


        return price;
    }

    @Override
    public void m(g_2 result) {

        synchronized (LOCK) {

            switch (result.a) {
                case 1:
                    ((BillingErrorHandler) purchaseListener).onError(ErrorType.USER_CANCELED, result.b);
                    break;

                case 0:
                    System.out.println(result.a);

                    hasSubscriptions = false;
                    hasStandardProduct = false;

                    List<String> inApp = Arrays.asList("standard_version");

                    // The first ten plans are queried as subscriptions.
                    List<String> subs = new ArrayList<>();
                    PlanType[] plans = PlanType.values();
                    for (int index = 0; index < 10; index++) {
                        subs.add(plans[index].name());
                    }

                    d.a.a.a.j_2 inAppParams = new d.a.a.a.j_2();
                    inAppParams.a = "inapp";
                    inAppParams.b = new ArrayList<>(inApp);
                    billingClient.c(inAppParams, this);

                    d.a.a.a.j_2 subsParams = new d.a.a.a.j_2();
                    subsParams.a = "subs";
                    subsParams.b = new ArrayList<>(subs);
                    billingClient.c(subsParams, this);
                    break;
                case -3:
                    ((BillingErrorHandler) purchaseListener).onError(ErrorType.SERVICE_TIMEOUT, result.b);
                    break;
                case -2:
                case -1:
                case 2:
                case 3:
                    ((BillingErrorHandler) purchaseListener).onError(ErrorType.SERVICE_UNAVAILABLE, result.b);
                    break;
                case 5:
                case 6:
                    ((BillingErrorHandler) purchaseListener).onError(ErrorType.GENERIC_ERROR, result.b);
                    break;
                case 7:
                case 8:
                    break;
                default:
            }


        }
    }

    @Override
    public void o(g_2 billingResult, List<SkuDetails> skuDetailsList) {

        synchronized (LOCK) {

            if (billingResult.a != 0) {
                ((BillingErrorHandler) purchaseListener).onError(ErrorType.GENERIC_ERROR, billingResult.b);

                return;
            }

            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                ((BillingErrorHandler) purchaseListener).onError(ErrorType.GENERIC_ERROR, billingResult.b);
                return;
            }

            boolean hasSubscriptionProduct = false;

            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.b().equals("standard_version")) {
                    standardProduct = buildProductItem(skuDetails);
                    hasStandardProduct = true;
                } else {
                    hasSubscriptionProduct = hasSubscriptions = true;

                }

                skuDetailsMap.put(skuDetails.b(), skuDetails);

            }

            if (hasSubscriptionProduct) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    ProductItem productItem = buildProductItem(skuDetails);

                    productItems.put(skuDetails.b(), productItem);
                }
            }

            if (hasStandardProduct && hasSubscriptions) {
                RemoteConfigManager.notifyReady((BillingErrorHandler) purchaseListener);
                inProgress = false;
            }


        }


    }


    @Override
    public void onComplete(d.f.c.a.f_2<ProductInfoResult> task) {
        synchronized (LOCK) {

            if (task.h()) {
                ProductInfoResult productInfoResp = task.g();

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
                    RemoteConfigManager.notifyReady((BillingErrorHandler) purchaseListener);
                    inProgress = false;
                }



            } else {

                Exception e = task.f();

                i_2.a().c(e);

                ((BillingErrorHandler) purchaseListener).onError(ErrorType.GENERIC_ERROR, e.getMessage());

                return;
            }
        }
    }

    @Override
    public void l(g_2 result) {

        // Reports the acknowledge result to analytics.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("CODIGO", result.a);
        tracker.analytics.a.zzg("ACKNOWLEDGE_PURCHASE", bundle);


        if (result.a != 0) {

            SessionHolder.Session session = SessionHolder.instance.session;

            i_2.a().b("AcknowledgePurchase:" + result.a);
            i_2.a().b("user:" + session.getUserName());
            i_2.a().c(new Exception("Erro no acknowledge"));

        }

        callback.onFinished();
    }


    public interface PurchaseFlowCallback {
        void onFinished();
    }

    public void n(g_2 result, @Nullable List<Purchase> purchaseList) {

        String prodName = "product: ";
        if (selectedProduct != null) {
            prodName += selectedProduct.productId;
        } else {
            prodName += "null";
        }

        i_2.a().b(prodName + " - responseCode:" + result.a);

        UserFirestoreDTO user = SessionHolder.instance.user;

        switch (result.a) {

            case 7:
                ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.PAYMENT_ITEM_ALREADY_OWNED, prodName);

                break;

            case 0:

                for (Purchase purchase : purchaseList) {

                    SkuDetails skuDetails = skuDetailsMap.get(purchase.c());

                    // Purchased (1) unless the store reports the purchase as pending (2).
                    int purchaseState;
                    if (purchase.c.optInt("purchaseState", 1) != 4) {
                        purchaseState = 1;
                    } else {
                        purchaseState = 2;
                    }
                    UserFirestoreDTO user2 = SessionHolder.instance.user;

                    if (purchase.c().equals("standard_version")) {

                        String orderId = purchase.a();

                        String purchaseToken = purchase.b();
                        String packageName = purchase.c.optString("packageName");
                        boolean isAcknowledged = purchase.d();

                        UserFirestoreDTO currentUser = SessionHolder.instance.user;

                        if (standardProduct == null || !standardProduct.productId.equals("standard_version")) {

                            i_2.a().b("ProductId não encontrado");
                            i_2.a().a.d("productId", standardProduct == null ? "null" : standardProduct.productId);
                            i_2.a().a.d("user", currentUser.toString());
                            i_2.a().a.d("purchaseToken", purchaseToken);
                            i_2.a().a.d("orderId", orderId);
                            i_2.a().c(new Exception("ProductId não encontrado"));

                            if (standardProduct != null) {
                                savePurchase(standardProduct, orderId, null, null, purchaseToken, packageName);
                            }

                            ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.GENERIC_ERROR, null);

                        } else {

                            boolean isPurchased = purchaseState == 1;

                            StandardVersionCompleteListener listener = new StandardVersionCompleteListener(this, orderId,
                                    isPurchased, standardProduct, purchaseToken,
                                    packageName, purchaseState, isAcknowledged, currentUser);

                            if (isPurchased) {
                                FirestoreRepository.getInstance().userDocument().i("standardOrderID", orderId,
                                        "standardUser", isPurchased, "standardPurchaseDate", new Date(),
                                        "standardVerified", Boolean.FALSE, "standardStore", "GOOGLE")
                                        .addOnCompleteListener(listener);
                            } else {
                                FirestoreRepository.getInstance().userDocument().i("standardOrderID", orderId,
                                        "standardUser", isPurchased, "standardStore", null)
                                        .addOnCompleteListener(listener);
                            }
                        }

                    } else if (skuDetails != null) {
                        ProductItem productItem = productItems.get(purchase.c());


                        String orderId = purchase.a();

                        String purchaseToken = purchase.b();
                        String period = skuDetails.c();
                        String freeTrialPeriod = skuDetails.b.optString("freeTrialPeriod");
                        String packageName = purchase.c.optString("packageName");
                        boolean isAcknowledged = purchase.d();


                        SessionHolder sessionUserHolder = SessionHolder.instance;
                        UserFirestoreDTO userdto = sessionUserHolder.user;

                        i_2.a().a.d("Sku", productItem.productId);

                        PlanTier tier = PlanType.findByName(productItem.productId).tier;


                        Date nextExpirationDate = AppUtils.daysFromNow(AppUtils.parseDurationDays(period));
                        Date trialExpiration = k.b.a.a_2.a(freeTrialPeriod) ? null : AppUtils.daysFromNow(AppUtils.parseDurationDays(freeTrialPeriod));
                        Date expirationDate = trialExpiration == null ? nextExpirationDate : trialExpiration;

                        boolean isTrial = productItem.trialDays > 0;


                        PurchaseCompleteListener listener = new PurchaseCompleteListener(this, productItem, orderId, period,
                                freeTrialPeriod,
                                isTrial, trialExpiration, nextExpirationDate, purchaseToken, packageName,
                                purchaseState, tier, sessionUserHolder, isAcknowledged, userdto);

                        if (isTrial) {
                            FirestoreRepository.getInstance().userDocument().i("plan", tier.level, "nextExpirationDate", new Timestamp(expirationDate), "lastPurchase", orderId,
                                    "autoRenewing", Boolean.TRUE, "triedTrial", Boolean.TRUE, "subscriptionStore", "GOOGLE")
                                    .addOnCompleteListener(listener);
                        } else {
                            FirestoreRepository.getInstance().userDocument().i("plan", tier.level, "nextExpirationDate", new Timestamp(expirationDate), "lastPurchase", orderId,
                                    "autoRenewing", Boolean.TRUE, "subscriptionStore", "GOOGLE")
                                    .addOnCompleteListener(listener);
                        }
                    } else {
                        i_2.a().a.d("user", user2.getUid());
                        i_2.a().a.d("productId", purchase.c());
                        i_2.a().a.d("purchaseToken", purchase.b());
                        i_2.a().a.d("orderId", purchase.a());
                        i_2.a().a.d("isAcknowledged", String.valueOf(purchase.d()));
                        i_2.a().c(new Exception("Plano não encontrado ou já reconhecido"));

                        ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.GENERIC_ERROR, "product null - " + purchase.c());

                    }

                }

                break;

            case 1:
                ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.USER_PURCHASE_CANCELED, prodName);
                break;
            case 5:
            case 6:
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        i_2.a().b(purchase.toString());
                        i_2.a().a.d("user", user.getUid());
                        i_2.a().a.d("productId", purchase.c());
                        i_2.a().a.d("purchaseToken", purchase.b());
                        i_2.a().a.d("orderId", purchase.a());
                        i_2.a().a.d("isAcknowledged", String.valueOf(purchase.d()));

                    }
                }

                i_2.a().c(new Exception("ERRO NO PAGAMENTO. Investigar. ResponseCode:" + result.a + " " + result.b));
                // falls through
            case -2:
            case -1:
            case 2:
            case 3:
            case 4:
                ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.PAYMENT_ERROR, prodName);
                break;
            case 8:
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        i_2.a().b(purchase.toString());
                        i_2.a().a.d("user", user.getUid());
                        i_2.a().a.d("productId", purchase.c());
                        i_2.a().a.d("purchaseToken", purchase.b());
                        i_2.a().a.d("orderId", purchase.a());
                        i_2.a().a.d("isAcknowledged", String.valueOf(purchase.d()));

                    }
                }

                i_2.a().c(new Exception("ERRO NO PAGAMENTO. ITEM_NOT_OWNED. ResponseCode:" + result.a));

                ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.PAYMENT_ERROR, prodName);
                break;

            default:
                ((BillingErrorHandler) callback).onPurchaseFailed(PurchaseError.GENERIC_ERROR, prodName);

        }


    }


    public final void savePurchase(ProductItem productItem, String orderId, Date trialExpiration, Date nextExpirationDate, String purchaseToken, String packageName) {


        PurchaseDTO dto = new PurchaseDTO(packageName, orderId, purchaseToken, productItem.productId, trialExpiration, nextExpirationDate, productItem.period);

        FirestoreRepository.getInstance().addPurchaseHistoric2(dto);

    }

    public final void saveStandardPurchase(String orderId, boolean standardUser) {

        SessionHolder userSession = SessionHolder.instance;
        UserFirestoreDTO user = userSession.user;

        user.setStandardOrderID(orderId);
        user.setStandardUser(standardUser);
        user.setStandardStore("GOOGLE");
        userSession.setUser(user, context);
        AnalyticsTracker.logUserProperties(context);

    }

    public final void savePlanPurchase(ProductItem productItem, String orderId, String period, String freeTrialPeriod, boolean isAutoRenewing, boolean isTrial) {

        SessionHolder userSession = SessionHolder.instance;

        Date nextExpirationDate = AppUtils.daysFromNow(AppUtils.parseDurationDays(period));
        Date trialExpiration = k.b.a.a_2.a(freeTrialPeriod) ?
                null : AppUtils.daysFromNow(AppUtils.parseDurationDays(freeTrialPeriod));
        Date expirationDate = trialExpiration != null ? trialExpiration : nextExpirationDate;


        PlanTier tier = PlanType.findByName(productItem.productId).tier;


        UserFirestoreDTO user = SessionHolder.instance.user;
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

    public static class ProductItem implements Serializable {
        public String productId;
        public String currency;
        public String period;

        public double price;
        public int trialDays;
        public double introPrice;
        public double discountPercent;
    }


    public enum ErrorType {
        GENERIC_ERROR,
        SERVICE_UNAVAILABLE,
        USER_NOT_LOGGED,
        SERVICE_TIMEOUT,
        USER_CANCELED
    }


    public static void endConnection() {

        d.a.a.a.c_2 client = INSTANCE.billingClient;
        if (client != null) {
            // Ends the Play billing connection and releases its resources.
            d.a.a.a.d_2 clientImpl = (d.a.a.a.d_2) client;
            try {
                clientImpl.d_4.a();
                d.a.a.a.s connection = clientImpl.g;
                if (connection != null) {
                    synchronized (connection.a) {
                        connection.c = null;
                        connection.b_4 = true;
                    }
                }
                if (clientImpl.g != null && clientImpl.f != null) {
                    zza.zza("BillingClient", "Unbinding from service.");
                    clientImpl.e.unbindService(clientImpl.g);
                    clientImpl.g = null;
                }
                clientImpl.f = null;
                ExecutorService executor = clientImpl.r;
                if (executor != null) {
                    executor.shutdownNow();
                    clientImpl.r = null;
                }
            } catch (Exception e) {
                String message = String.valueOf(e);
                zza.zzb("BillingClient",
                        new StringBuilder(message.length() + 48).append("There was an exception while ending connection: ").append(message)
                        .toString());
            } finally {
                clientImpl.a = 3;
            }
        }
    }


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
