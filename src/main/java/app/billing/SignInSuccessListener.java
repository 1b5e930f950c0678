/*
 * After a successful sign-in, builds a fresh UserFirestoreDTO, stores it through AuthManager and
 * sets the login step to LOGIN_OK before reporting success.
 */
package app.billing;

import android.content.Context;
import android.provider.Settings;

import app.model.LoginStep;
import app.ui2.AppUtils;

import br.com.eltara.models.UserFirestoreDTO;

import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnSuccessListener;

public class SignInSuccessListener implements OnSuccessListener {

    public final AuthManager.AuthCallback callback;
    public final AuthManager authManager;
    public final Context context;

    public SignInSuccessListener(AuthManager authManager, Context context, AuthManager.AuthCallback callback) {
        this.authManager = authManager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        /** SignIn user success */
        ((SignInResult) o).getUser();
        UserFirestoreDTO user = new UserFirestoreDTO();
        user.setCountry(context.getResources().getConfiguration().locale.getDisplayCountry());
        // Country comes from the device locale, and the remaining fields are copied from the
        // shared AuthManager session.
        user.fromUserAuth(AuthManager.instance.session);
        user.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        user.setSupportKey(AppUtils.randomString(6));
        user.setEmailVerified(true);
        // setUser gets a non-null user, so no guest is created. It saves the user and, because a
        // support key was just set, gives that key to Crashlytics as the user id.
        AuthManager.instance.setUser(user, context);
        authManager.setLoginState(LoginStep.LOGIN_OK, context);

        // The callback runs last, after the user and login step are stored.
        callback.onSuccess();
    }
}
