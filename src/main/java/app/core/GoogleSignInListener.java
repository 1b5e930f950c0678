/*
 * Completion callback for Google credential sign-in. On success it logs and loads the user profile
 * with the Google provider; on failure it closes the dialog and passes the exception to the shared
 * sign-in error handler.
 */
package app.core;

import android.util.Log;

import br.com.eltara.LoginActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.billing.AuthManager;
import app.model.AuthProvider;

public final class GoogleSignInListener implements OnCompleteListener {
    public final LoginActivity activity;

    public GoogleSignInListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            Log.d("GoogleActivity", "signInWithCredential:success");
            FirebaseCrashlytics.getInstance().log("signInWithGoogle");
            activity.loadUserProfile(AuthProvider.google);
        } else {
            activity.dismissDialog();
            // The two trailing optional arguments of handleSignInError are left null on this path.
            AuthManager.handleSignInError(activity, task.getException(), null, null);
        }
    }
}
