/*
 * Handles the result of creating an email account. On failure it hides the progress dialog and
 * hands the error to AuthManager. On success it saves a user record built from the sign-up form,
 * then continues with an EmailVerificationListener.
 */
package app.core;

import android.text.TextUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.provider.Settings;
import android.util.Log;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;

import br.com.eltara.LogupEmailActivity;
import br.com.eltara.models.UserFirestoreDTO;


public class EmailSignupListener implements AuthManager.AuthCallback {
    public final LogupEmailActivity activity;
    public EmailSignupListener(LogupEmailActivity context) {
        this.activity = context;
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissDialog();
        AuthManager.handleSignInError(activity, e, null, null);
    }

    @Override
    public void onSuccess() {
        Log.d("EmailPassword", "createUserWithEmail:success");
        FirebaseCrashlytics.getInstance().log("createUserWithEmail");
        UserFirestoreDTO dto = new UserFirestoreDTO();
        activity.fillUserData(dto);
        // An empty country from the form is replaced by the display name of the device locale's
        // country.
        if (TextUtils.isEmpty(dto.getCountry())) {
            dto.setCountry(activity.getResources().getConfiguration().locale.getDisplayCountry());
        }
        dto.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), "android_id"));
        // The same dto goes to EmailVerificationListener.
        FirestoreRepository.getInstance().saveUser(dto, new EmailVerificationListener(activity, dto));
    }
}
