/*
 * Completion listener for the Void task of FirebaseUser.reload(); AuthManager.reloadUser registers
 * it scoped to an activity.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Listen result of {@link AuthManager#reloadUser(android.app.Activity, AuthManager.AuthCallback)}
 */
public class ReloadListener implements OnCompleteListener<Void> {

    public final AuthManager.AuthCallback callback;

    public ReloadListener(AuthManager authManager, AuthManager.AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete (@NonNull Task<Void> task) {
        // A successful reload calls onSuccess with no data; on failure, the task's exception goes
        // to onFailure.
        if (task.isSuccessful()) {
            callback.onSuccess();
        } else {
            callback.onFailure(task.getException());
        }
    }
}
