/*
 * Callable that forwards the stored version number, the app package name, the SKU details' b()
 * value, the SKU type and the extras bundle to the client's bound service, returning the service's
 * result unchanged.
 */
package app.billing2;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class BuyIntentTask implements Callable {

    public final String skuType;
    public final BillingClientImpl client;
    public final Bundle extras;
    public final int apiVersion;
    public final SkuDetails skuDetails;

    public BuyIntentTask(BillingClientImpl billingClientImpl, int i, SkuDetails skuDetails, String str, BillingFlowParams billingFlowParams, Bundle bundle) {
        this.client = billingClientImpl;
        this.apiVersion = i;
        this.skuDetails = skuDetails;
        this.skuType = str;
        this.extras = bundle;
    }

    @Override        public final Object call() throws Exception {

        // Null is passed in the fifth position. Exceptions from the service propagate to whoever
        // runs this Callable.
        return this.client.service.zzg(this.apiVersion, this.client.context.getPackageName(), this.skuDetails.b(), this.skuType, null, this.extras);
    }
}
