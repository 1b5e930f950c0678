/*
 * Completion listener for sign-in tasks that return an AuthResult; it tells the stored callback
 * only whether sign-in succeeded, not which user signed in.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

/**
 * Forwards the result of an auth task to an {@link AuthManager.AuthCallback}
 */
public class SignInListener implements OnCompleteListener<AuthResult> {

    public final AuthManager.AuthCallback callback;

    public SignInListener(AuthManager authManager, AuthManager.AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull final Task<AuthResult> task) {
        // Success calls onSuccess with no arguments, and failure hands the task's exception to
        // onFailure.
        if (task.isSuccessful()) {
            this.callback.onSuccess();
        } else {
            this.callback.onFailure(task.getException());
        }
    }
}
