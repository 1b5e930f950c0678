/*
 * Gates login on email verification once AuthManager reports success. A verified session marks the
 * cached user as verified and stamps it with the device's Android ID. It then stores the user
 * through AuthManager.setUser and writes the deviceId field to Firestore before login proceeds. An
 * unverified session closes the dialog and shows a validation toast; failures go to
 * handleSignInError.
 */
package app.core;

import android.widget.Toast;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.ui2.AppUtils;
import br.com.eltara.LoginActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginVerificationCallback implements AuthManager.AuthCallback {

    // LoginActivity
    public final LoginActivity activity;

    public LoginVerificationCallback(final LoginActivity activity, AuthManager authManager) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {

        if (AuthManager.instance.session.isEmailVerified()) {
            final UserFirestoreDTO userFirestoreDTO = AuthManager.instance.user;
            userFirestoreDTO.setEmailVerified(true);
            String deviceId = AppUtils.getAndroidId(activity);
            userFirestoreDTO.setDeviceId(deviceId);
            // The local copy is updated before the remote write, so the app sees the verified
            // state even while the update is still pending.
            AuthManager.instance.setUser(userFirestoreDTO, activity);
            // Sincroniza o status no banco de dados
            FirestoreRepository.getInstance().updateUserFields(userFirestoreDTO, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    activity.proceedAfterLogin();
                }
            }, "deviceId", deviceId);
        } else {
            activity.dismissDialog();
            Toast.makeText(activity, activity.getResources().getString(R.string.validation_email_toast),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }
}
