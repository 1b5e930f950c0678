/*
 * Runs one request against the client's bound service and reports back through the main thread. A
 * thrown exception is handed to an ExceptionNotifier. Otherwise the response code and debug
 * message read from the returned bundle go to a ResultNotifier. call always returns null, so
 * results reach callers only through the listener.
 */
package app.billing2;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zza;
import com.google.android.gms.internal.play_billing.zzd;

import java.util.concurrent.Callable;

public final class BundleRequestTask implements Callable {
    public final ResponseListener listener;
    public final RequestParams params;
    public final BillingClientImpl client;

    public BundleRequestTask(BillingClientImpl billingClientImpl, RequestParams params, ResponseListener listener) {
        this.client = billingClientImpl;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        String str = "BillingClient";
        Bundle bundle;
        try {
            zzd service = this.client.service;
            // Sends the literal 9, the app package name, params.token and a bundle built from the
            // params and the client's extras.
            bundle = service.zzn(9, this.client.context.getPackageName(), this.params.token, zza.zzk(this.params, this.client.extras));
        } catch (Exception e) {
            BillingClientImpl.postToMainThread(this.client, new ExceptionNotifier(this, e));
            return null;
        }
        // The same "BillingClient" string is passed to both bundle readers.
        int responseCode = zza.zzd(bundle, str);
        String debugMessage = zza.zze(bundle, str);
        BillingClientImpl.postToMainThread(this.client, new ResultNotifier(this, responseCode, debugMessage));
        return null;
    }
}
