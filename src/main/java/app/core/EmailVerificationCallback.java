/*
 * Finishes e-mail sign-up once verification is confirmed. On success with a verified address it
 * shows a loading dialog, marks the cached user as verified with this device's Android id, stores
 * it through AuthManager, then writes both fields to Firestore and saves the profile when that
 * write completes. An unverified address only gets a toast, and failures go to
 * AuthManager.handleSignInError.
 */
package app.core;

import android.widget.Toast;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.AuthProvider;
import app.ui2.AppUtils;
import br.com.eltara.LogupEmailActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class EmailVerificationCallback implements AuthManager.AuthCallback {

    public final LogupEmailActivity activity;

    public EmailVerificationCallback(LogupEmailActivity activity, AuthManager authManager) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {

        // Only continue once the e-mail address has been verified
        if (AuthManager.instance.session.isEmailVerified()) {
            activity.showLoadingDialog(true);

            // Set user as verified at Firestore and store this device's id
            UserFirestoreDTO user = AuthManager.instance.user;
            user.setEmailVerified(true);
            user.setDeviceId(AppUtils.getAndroidId(activity));
            AuthManager.instance.setUser(user, activity);

            FirestoreRepository.getInstance().updateUserFields(user, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The task result is not checked, so the profile is saved and the screen
                    // finished whether or not the Firestore write succeeded.
                    activity.saveProfileAndFinish(AuthProvider.email);
                }
            }, "emailVerified", true, "deviceId", AppUtils.getAndroidId(activity));
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.validation_email_toast), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
