/*
 * Base activity for purchase screens that runs one billing load per visit and turns billing
 * outcomes into toasts and activity results. onResume closes the screen with RESULT_CANCELED when
 * AuthManager.shouldShowPaywall is true. Otherwise it calls the subclass's onPaymentReady and then
 * BillingManager.init, and onConfigReady later passes the remote config and the BillingManager
 * singleton to onContentLoaded. Purchase and load failures arrive as PurchaseError or ErrorType
 * values and are mapped by ordinal to a toast, a dialog dismissal or finishing the activity.
 * onActivityResult handles the Huawei IAP intents: it initialises billing after the service check,
 * and for a purchase it verifies the RSA signature, then records a paid standard_version order in
 * the user's Firestore document or reports an error through BillingManager.INSTANCE.callback.
 */
package app.core;

import android.text.TextUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.BillingManager.ErrorType;
import app.billing.BillingManager.PurchaseError;
import app.billing.BillingManager.PurchaseFlowCallback;
import app.billing.BillingManager.PurchaseListener;
import app.billing.RemoteConfigManager.ConfigCallback;
import app.billing.RemoteConfigManager.RemoteConfigHolder;
import app.billing.SubscriptionUpdateListener;
import app.firebase.FirestoreRepository;

import br.com.eltara.free.R;

import com.google.android.gms.common.util.Base64Utils;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseResultInfo;


import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.json.JSONException;

public abstract class BillingErrorHandler extends BaseActivity
        implements PurchaseFlowCallback, PurchaseListener, ConfigCallback {
    /**
     * Set when onResume starts a load and cleared in onConfigReady, so resumes in between don't
     * call BillingManager.init again while a later resume can load afresh.
     */
    public boolean loadStarted = false;

    // Cases follow the declaration order of the PurchaseError constants.
    public void showPurchaseResult(PurchaseError error, String debugMsg) {
        // Ordinal 0 toasts and finishes with whatever result is already set, 2 cancels through
        // onBackPressed, 4 only dismisses the dialog, and 5 to 7 toast but keep the screen open;
        // ordinals 1, 3 and above 7 show nothing here.
        switch (error.ordinal()) {
            case 0:
                Toast.makeText(BillingErrorHandler.this,
                        getString(R.string.generic_exception) + " - " + getString(R.string.error_pay_proccessing),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case 2:
                onBackPressed();
                break;
            case 4:
                dismissDialog();
                break;
            case 5:
                Toast.makeText(BillingErrorHandler.this, getResources().getText(R.string.error_pay_proccessing),
                        Toast.LENGTH_LONG).show();
                dismissDialog();
                break;
            case 6:
                Toast.makeText(BillingErrorHandler.this, getResources().getText(R.string.error_pay_already_item),
                        Toast.LENGTH_LONG).show();
                dismissDialog();
                break;
            case 7:
                Toast.makeText(BillingErrorHandler.this, getResources().getText(R.string.payment_pending),
                        Toast.LENGTH_LONG).show();
                dismissDialog();
                break;
            default:
                break;
        }

        // Testers also see the debug text, such as the product id on a pending payment or the
        // parser message on a JSON failure; a null or empty message shows nothing.
        if(AuthManager.isTester()) {
            if(!TextUtils.isEmpty(debugMsg))
                Toast.makeText(getApplicationContext(), debugMsg, Toast.LENGTH_LONG).show();
        }
    }

    // Cases follow the declaration order of the ErrorType constants.
    public void showLoadError(ErrorType errorType, String debugMessage) {
        // Ordinal 0 sets RESULT_CANCELED itself, 1 and 3 toast and finish with whatever result is
        // already set, 2 cancels through onBackPressed and 4 finishes silently; any other ordinal
        // does nothing.
        switch (errorType.ordinal()) {
            case 0:
                Toast.makeText(BillingErrorHandler.this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 1:
                Toast.makeText(BillingErrorHandler.this, getString(R.string.billing_service_unavailable),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case 2:
                onBackPressed();
                break;
            case 3:
                Toast.makeText(BillingErrorHandler.this, getString(R.string.error_load_content), Toast.LENGTH_LONG).show();
                finish();
                break;
            case 4:
                finish();
                break;
        }

    }
    /**
     * Reports success to the caller, while onBackPressed and the error paths report
     * RESULT_CANCELED instead.
     */
    @Override
    public void onFinished() {
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Handles the result of the Huawei service check and of a purchase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Default outcome, used when the purchase intent has no data and for return code 60000.
        PurchaseError errorType = PurchaseError.USER_PURCHASE_CANCELED;

        // Service-check result: returnCode defaults to 1, so a missing extra counts as failure; a
        // null intent here changes nothing, and success initialises billing with this activity as
        // its callback.
        if(requestCode == 7770) {
            if (data != null) {
                int success = data.getIntExtra("returnCode", 1);
                if(success == 0) {
                    BillingManager.init(this, true, this);
                } else {
                    showLoadError(ErrorType.SERVICE_UNAVAILABLE, "Serviço Huawei Indisponivel");

                }
            }
        }

        if(requestCode == 7771) {
            if (data == null) {
                Log.e("onActivityResult", "data is null");
                showPurchaseResult(errorType, null);
                return;
            }

            // Results go to the manager's callback, not to this activity. The casts below
            // need that callback to be a BillingErrorHandler.
            BillingManager manager = BillingManager.INSTANCE;
            PurchaseError genericError = PurchaseError.GENERIC_ERROR;
            // Parsing runs only after the null check above; a returnCode of 0 takes the
            // verification path and any other value goes to the code mapping further down.
            PurchaseResultInfo info = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            int returnCode = info.getReturnCode();
            if (returnCode == 0) {
                String purchaseData = info.getInAppPurchaseData();
                String purchaseSignature = info.getInAppDataSignature();
                PurchaseFlowCallback callback = manager.callback;
                // Stays false when the signature is missing or any key or signature step throws,
                // and both cases end at the Invalid Signature report below.
                boolean verified = false;
                if (purchaseSignature != null) {
                    try {
                        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                        // The embedded Base64 key is read as an X.509-encoded RSA public key; the
                        // signature must match the UTF-8 bytes of the purchase JSON under
                        // SHA256withRSA.
                        byte[] keyBytes = Base64Utils.decode("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAnmlkcu0tlSp0MN0bwl5IPjPuAAbJdXsoDKDyXydE34VkVQUuU9mseVnZ4IIzoTzm/JveHN0ZVodc/ujpAC3VmXhmQRRtlB2779ix1MJ8kgIQoYT8+YfWuvup4NewUJ4aqgmMPn0dxTl7saPQWnaYBdHRILMoiDF2b0bJvK8XWrLV2KxggSEPTnt3K4kgiyb41GGXibemkgZjuaoN4akxRUdTsWrAm5QCxtshB9lVYI1rDNUWiZlSRTzsj0/CfOtiUGXT3jv7pGUkag04KCHEXzAwf8yYCrvs/B7ACAPxTLVyGnCSse/pdEVqXOxKQQHeeSuKDlID53AHuFx57ug00zDfUTI6rxljLe3ki4zKD3AOxxO2hmRokxjRnDqAFSXU5/SV5mqy/CZ/z3fajPpPQfC7NTKNUDPGZp3fsBRUX8c2xyUJoEAhRqn6mzsnZnZTX0RrVwWlma1Vwnx/vTNQ4qtS4qHAB6vdjZLYaerPioy9W/FX027ANUdFeJuFPHFVAgMBAAE=");
                        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
                        Signature verifier = Signature.getInstance("SHA256WithRSA");
                        verifier.initVerify(publicKey);
                        verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
                        verified = verifier.verify(Base64Utils.decode(purchaseSignature));
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
                if (verified) {
                    InAppPurchaseData purchase;
                    try {
                        purchase = new InAppPurchaseData(purchaseData);
                    } catch (JSONException e) {
                        // A purchase JSON that fails to parse is recorded and reported as a
                        // generic error carrying the parser message.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        String message = e.getMessage();
                        ((BillingErrorHandler) callback).showPurchaseResult(genericError, message);
                        return;
                    }
                    // Only the standard version is sold through this store (its subscriptions are
                    // not loaded); a purchase not yet paid (state other than 0) waits.
                    if (purchase.getPurchaseState() != 0) {
                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_PENDING, purchase.getProductId());
                    } else if ("standard_version".equals(purchase.getProductId()) && manager.standardProduct != null) {
                        // The order is written as a standard purchase marked unverified from store
                        // HUAWEI, and the update's completion goes to a SubscriptionUpdateListener
                        // holding the order id, purchase token, package name and signed-in user.
                        String orderId = purchase.getOrderID();
                        SubscriptionUpdateListener listener = new SubscriptionUpdateListener(manager, orderId, true,
                                manager.standardProduct, purchase.getPurchaseToken(), purchase.getPackageName(), 1, true,
                                AuthManager.instance.user);
                        FirestoreRepository.getInstance().userDocument().update("standardOrderID", orderId,
                                "standardUser", Boolean.TRUE, "standardPurchaseDate", new Date(),
                                "standardVerified", Boolean.FALSE, "standardStore", "HUAWEI")
                                .addOnCompleteListener(listener);
                    } else {
                        ((BillingErrorHandler) callback).showPurchaseResult(genericError, "product null - " + purchase.getProductId());
                    }
                    // Every verified path returns here, so none of them reaches the
                    // invalid-signature report below.
                    return;
                }
                // Reached only when verification failed.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid Signature"));
                ((BillingErrorHandler) callback).showPurchaseResult(genericError, "Invalid Signature");
            } else {
                PurchaseFlowCallback callback = manager.callback;
                // 60000 gives the cancel default, 60005 and 60054 SERVICE_UNAVAILABLE, 60050
                // USER_NOT_LOGGED, 60051 and 60053 PAYMENT_ITEM_ALREADY_OWNED, 60052 (also
                // recorded), -1, 60001 and 60056 PAYMENT_ERROR, and any other code GENERIC_ERROR.
                switch (returnCode) {
                    case 60000:
                        ((BillingErrorHandler) callback).showPurchaseResult(errorType, null);
                        break;
                    case 60005:
                    case 60054:
                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.SERVICE_UNAVAILABLE, null);
                        break;
                    case 60050:
                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.USER_NOT_LOGGED, null);
                        break;
                    case 60051:
                    case 60053:
                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_ITEM_ALREADY_OWNED, null);
                        break;
                    case 60052:
                        FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO PAGAMENTO. ITEM_NOT_OWNED. ResponseCode:" + returnCode));
                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_ERROR, null);
                        break;
                    case -1:
                    case 60001:
                    case 60056:
                        ((BillingErrorHandler) callback).showPurchaseResult(PurchaseError.PAYMENT_ERROR, null);
                        break;
                    default:
                        ((BillingErrorHandler) callback).showPurchaseResult(genericError, null);
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Shared by the back key, showPurchaseResult and showLoadError, so those paths all return
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onDestroy() {
        // Ends the BillingManager connection before the superclass teardown.
        BillingManager.endConnection();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // When this check is true the screen closes as canceled and no load starts.
        if(AuthManager.shouldShowPaywall(this)) {
            setResult(RESULT_CANCELED);
            finish();

        } else {
            // The paywall check has passed, so AuthManager.instance.user is the signed-in user.
            FirebaseCrashlytics.getInstance().setCustomKey("uid", AuthManager.instance.user.getUid());
            // onPaymentReady runs before BillingManager.init begins, so subclass setup is in place
            // first.
            if (!loadStarted) {
                loadStarted = true;
                onPaymentReady();
                BillingManager.init(this, true, this);
            }
        }
    }
    @Override
    public void onConfigReady(RemoteConfigHolder config) {
        // Clearing the flag lets the next resume start a new load; the subclass then gets the
        // config together with the BillingManager singleton.
        loadStarted = false;
        onContentLoaded(config, BillingManager.INSTANCE);
    }

    public abstract void onPaymentReady();
    public abstract void onContentLoaded(RemoteConfigHolder config, BillingManager billingManager);


}
