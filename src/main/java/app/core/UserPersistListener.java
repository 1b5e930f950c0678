/*
 * Completion callback for saving a new user record. On success the saved data becomes the current
 * user, the sign-up is tracked with the provider and the login continues. On failure the exception
 * goes to the listener the caller supplied.
 */
package app.core;

import br.com.eltara.LoginActivity;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import app.model.AuthProvider;

public final class UserPersistListener implements OnCompleteListener {
    public final LoginActivity activity;
    public final UserFirestoreDTO userData;
    public final AuthProvider authProvider;
    public final OnFailureListener failureListener;

    public UserPersistListener(LoginActivity activity, UserFirestoreDTO userData, AuthProvider authProvider, OnFailureListener failureListener) {
        this.activity = activity;
        this.userData = userData;
        this.authProvider = authProvider;
        this.failureListener = failureListener;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            // The in-memory DTO is set directly, without reading the document back.
            AuthManager.instance.setUser(userData, activity);
            FirebaseCrashlytics.getInstance().log("persisteNewUserFirestore");
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity.getApplicationContext());
            activity.getApplicationContext();
            // Tracked as a sign-up, with the provider given at construction.
            tracker.logSignUp(authProvider);
            activity.proceedAfterLogin();
        } else {
            // In the profile flow this is a LoginFailureListener built with the login id and the
            // original exception.
            failureListener.onFailure(task.getException());
        }
    }
}
