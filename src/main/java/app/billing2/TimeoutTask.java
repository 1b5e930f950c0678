/*
 * Runnable meant to fire after a deadline. If the watched Future has not finished, it cancels it
 * with interruption, logs a warning and runs the optional fallback.
 */
package app.billing2;

import com.google.android.gms.internal.play_billing.zza;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {

    public final  Future future;

    public final  Runnable runnable;
    @Override

     public final  void run() {
        // A future that finished or was cancelled is skipped, so repeated runs do nothing.
        if (!this.future.isDone() && !this.future.isCancelled()) {
            this.future.cancel(true);
            zza.zzb("BillingClient", "Async task is taking too long, cancel it!");
            // A null runnable means no fallback.
            if (this.runnable != null) {
                this.runnable.run();
            }
        }
    }
    public TimeoutTask(Future future, Runnable runnable) {
        this.future = future;
        this.runnable = runnable;
    }

}
