/*
 * Reports a failed profile save to Crashlytics together with the earlier read error, then tells
 * LoginActivity to show its login error.
 */
package app.core;

import androidx.annotation.NonNull;

import br.com.eltara.LoginActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Failure of saving the profile created after a denied user-document read: reports the failure
 * with the login id and the read error, then shows the login error.
 */
public class LoginFailureListener implements OnFailureListener {

    public final LoginActivity activity;
    public final String loginId;
    public final Exception readError;

    public LoginFailureListener(LoginActivity activity, String loginId, Exception readError) {
        this.activity = activity;
        this.loginId = loginId;
        this.readError = readError;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The key is set before the exceptions are recorded so that both reports carry the login
        // id.
        FirebaseCrashlytics.getInstance().setCustomKey("id_login", loginId);
        // The read error is recorded first and the save error e second, so both causes are
        // reported.
        FirebaseCrashlytics.getInstance().recordException(readError);
        FirebaseCrashlytics.getInstance().recordException(e);
        activity.showLoginError();
    }
}
