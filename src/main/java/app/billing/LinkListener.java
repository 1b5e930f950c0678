/*
 * Completion listener for Firebase tasks that yield an AuthResult; it does not read the AuthResult
 * itself and does not keep the AuthManager argument.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

/**
 * Forwards the result of an auth task to an {@link AuthManager.AuthCallback}
 */
public class LinkListener implements OnCompleteListener<AuthResult> {

    public final AuthManager.AuthCallback callback;

    public LinkListener(AuthManager authManager, AuthManager.AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull final Task<AuthResult> task) {
        // On failure, the callback receives the exception that the auth operation ended with.
        if (task.isSuccessful()) {
            callback.onSuccess();
        } else {
            callback.onFailure(task.getException());
        }
    }
}
