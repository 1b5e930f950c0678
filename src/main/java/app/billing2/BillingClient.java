/*
 * Abstract contract for connecting, launching a purchase flow, querying SKU details and consuming
 * a purchase; results arrive through the listener passed in, except launchBillingFlow, which
 * returns a BillingResult directly and, like consumeAsync, is marked for the UI thread.
 */
package app.billing2;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

public abstract class BillingClient {
    public abstract void startConnection(@NonNull RequestParams params, @NonNull ResponseListener listener);

    @NonNull
    @UiThread
    public abstract BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params);

    public abstract void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsListener listener);


    @UiThread
    public abstract void consumeAsync(@NonNull ConsumeParams params);
}
