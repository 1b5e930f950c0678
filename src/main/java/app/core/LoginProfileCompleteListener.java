/*
 * Completion callback for the profile document read after sign-in. A found user gets a support key
 * if it has none and is stored in AuthManager. If neither the stored record nor the session shows
 * a verified email, the token is refreshed; otherwise the login is logged and proceedAfterLogin
 * runs. A missing document ends the attempt with a toast. PERMISSION_DENIED builds a new user
 * record from the session and saves it through UserPersistListener, and other errors are reported
 * with the login id and shown as a login error.
 */
package app.core;

import android.text.TextUtils;
import android.provider.Settings;
import android.widget.Toast;

import br.com.eltara.LoginActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.Date;

import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.model.AuthProvider;
import app.ui2.AppUtils;

public final class LoginProfileCompleteListener implements OnCompleteListener {
    public final LoginActivity activity;
    public final AuthManager userManager;
    public final AuthManager.Session session;
    public final AuthProvider authProvider;
    public final String loginId;

    public LoginProfileCompleteListener(LoginActivity activity, AuthManager userManager, AuthManager.Session session, AuthProvider authProvider, String loginId) {
        this.activity = activity;
        this.userManager = userManager;
        this.session = session;
        this.authProvider = authProvider;
        this.loginId = loginId;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            UserFirestoreDTO dto = ((DocumentSnapshot) task.getResult()).toObject(UserFirestoreDTO.class);
            if (dto != null) {
                System.out.println(dto);
                // A key made only of spaces trims to empty, so it is replaced just like a null
                // key.
                String supportKey = dto.getSupportKey();
                // Users stored without a support key get a generated one
                if (supportKey == null || supportKey.trim().isEmpty()) {
                    String newSupportKey = AppUtils.randomString(6);
                    dto.setSupportKey(newSupportKey);
                    // Only the supportKey field is written back, and no completion listener is
                    // given.
                    FirestoreRepository.getInstance().updateUserFields(dto, null, "supportKey", newSupportKey);
                }
                userManager.setUser(dto, activity);
                // Either source reporting a verified email is enough: a DTO with false and a
                // session with true go to the else branch.
                if (!dto.isEmailVerified() && !session.isEmailVerified()) {
                    // With no network the refresh is skipped, and neither proceedAfterLogin nor
                    // dismissDialog is called here.
                    if (AppUtils.isNetworkAvailable(activity)) {
                        AuthManager.instance.refreshToken(activity, new LoginVerifyListener(activity));
                    }
                } else {
                    AnalyticsTracker.getInstance(activity).logLogin(authProvider);
                    activity.proceedAfterLogin();
                }
            } else {
                FirebaseCrashlytics.getInstance().log("hasInternet: " + AppUtils.isNetworkAvailable(activity));
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("userFirestoreDTO nulo"));
                Toast.makeText(activity, activity.getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                activity.dismissDialog();
            }
        } else {
            Exception exception = task.getException();
            if (exception instanceof FirebaseFirestoreException
                    && ((FirebaseFirestoreException) exception).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                    // Created before the save so that UserPersistListener can forward a failed
                    // save to it.
                    LoginFailureListener failureListener = new LoginFailureListener(activity, loginId, exception);
                    UserFirestoreDTO dto = new UserFirestoreDTO();
                    // getDisplayCountry names the locale's country in the default locale's
                    // language, for example "Brazil" for pt_BR on an English device.
                    dto.setCountry(activity.getResources().getConfiguration().locale.getDisplayCountry());
                    dto.fromUserAuth(AuthManager.instance.session);
                    // ANDROID_ID from Settings.Secure identifies the device in this record.
                    dto.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), "android_id"));
                    String supportKey = AuthManager.instance.user.getSupportKey();
                    // Reuses the session user's support key unless TextUtils.isEmpty returns true for
                    // it, in which case a new 6-character key is generated.
                    dto.setSupportKey(TextUtils.isEmpty(supportKey) ? AppUtils.randomString(6) : supportKey);
                    // The terms-and-privacy date is set to the current time.
                    dto.setDateUserTermsAndPrivacy(new Date());
                    FirestoreRepository.getInstance().saveUser(dto, new UserPersistListener(activity, dto, authProvider, failureListener));
            } else {
                // Any other error, a Firestore one included, is reported with the login id.
                FirebaseCrashlytics.getInstance().setCustomKey("id_login", loginId);
                FirebaseCrashlytics.getInstance().recordException(exception);
                activity.showLoginError();
            }
        }
    }
}
