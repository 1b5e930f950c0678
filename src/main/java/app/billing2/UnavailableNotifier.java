/*
 * Runnable that reports BillingResults.UNAVAILABLE to its listener, which must be a BillingManager
 * because run casts it.
 */
package app.billing2;

import app.billing.BillingManager;

public final class UnavailableNotifier implements Runnable {
    public final ResponseListener listener;

    public UnavailableNotifier(ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override
    public final void run() {
        ((BillingManager) this.listener).onAcknowledgePurchase(BillingResults.UNAVAILABLE);
    }
}
