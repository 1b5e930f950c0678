/*
 * Callable that passes a one-element list holding the flow params' sku to the client's bound
 * service. It also passes the literal 5, the package name, the SKU details' b() value and the type
 * "subs", and returns the result unchanged.
 */
package app.billing2;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.concurrent.Callable;

public final class SubscriptionSkuTask implements Callable {

    public final BillingClientImpl client;
    public final BillingFlowParams params;
    public final SkuDetails details;

    public SubscriptionSkuTask(BillingClientImpl billingClientImpl, BillingFlowParams billingFlowParams, SkuDetails skuDetails) {
        this.client = billingClientImpl;
        this.params = billingFlowParams;
        this.details = skuDetails;
    }

    @Override
        public final Object call() throws Exception {
        // Exceptions from the service are not caught here and reach the caller of call.
        return this.client.service.zzf(5, this.client.context.getPackageName(), Arrays.asList(new String[]{this.params.sku}), this.details.b(), "subs", null);
    }
}
