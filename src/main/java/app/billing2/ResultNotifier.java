/*
 * Runnable that BundleRequestTask posts to the main thread. It copies the response code and debug
 * message into a new BillingResult and hands it to the task's listener.
 */
package app.billing2;

import app.billing.BillingManager;

public final class ResultNotifier implements Runnable {
    public final BundleRequestTask task;

    public final int responseCode;

    public final String debugMessage;

    public ResultNotifier(BundleRequestTask bundleRequestTask, int i, String str) {
        this.task = bundleRequestTask;
        this.responseCode = i;
        this.debugMessage = str;
    }

    @Override
    public final void run() {
        // The listener must really be a BillingManager, or the cast below throws
        // ClassCastException.
        BillingResult result = new BillingResult();
        result.responseCode = this.responseCode;
        result.debugMessage = this.debugMessage;
        ((BillingManager) this.task.listener).onAcknowledgePurchase(result);
    }
}
