package app.billing;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import android.text.TextUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.LoginStep;
import app.model2.PlanTier;
import app.ui2.Prefs;

import br.com.eltara.UpdateTermsActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.KeyParametersDTO;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Auth management
 * <p>
 * Controls firebase auth methods and the FirebaseAuth instance
 */

public class AuthManager {

    /**
     * Singleton instance of the AuthManager
     */
    public static AuthManager instance = new AuthManager();
    /**
     * Singleton instance. A session corresponding to current auth session
     */
    public Session session;

    /**
     * Current user data. Not necessarily a user data of the Session instance.
     */
    public UserFirestoreDTO user;

    /**
     * Key parameters held alongside the user.
     */
    public KeyParametersDTO keyParams;

    /**
     * Cached login step; read lazily from Prefs when null.
     */
    public LoginStep loginState;

    /**
     * Restores the session and the stored user data, falling back to a guest user
     */
    public static void restoreSession (Context context) {

        // The session is created once and reused.
        if (instance.session == null) {
            instance.session = new Session();
        }

        if (instance.session.isLoggedIn()) {
            //User is signed in

            if (instance.user == null) {
                UserFirestoreDTO user = null;
                SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                Gson gsonRef = Prefs.gson;
                String userJson = sharedPref.getString("userDTO", null);

                // Stored user JSON is parsed only when the value is not empty; a missing or
                // unparsable value falls back to a guest user.
                if (!TextUtils.isEmpty(userJson)) {
                    try {
                        user = Prefs.gson.fromJson(userJson, UserFirestoreDTO.class);
                    } catch (JsonParseException e) {
                        user = null;
                    }
                }

                if (user != null) {
                    instance.user = user;
                } else {
                    instance.createGuestUser(context);
                }
            }

            LoginStep loginStep = Prefs.getLoginControl(context);
            // A missing stored step is treated as LOGIN_OK and written back so later reads agree.
            if (instance.loginState == null) {
                if (loginStep != null) {
                    instance.loginState = loginStep;
                } else {
                    instance.loginState = LoginStep.LOGIN_OK;
                    Prefs.setLoginControl(instance.loginState, context);
                }
            }
        } else {
            instance.createGuestUser(context);
        }
    }

    /**
     * The paywall shows unless a non-anonymous user has an active session and login step 5.
     */
    public static boolean shouldShowPaywall(Context context) {
        return instance.user == null ||
                instance.user.isAnonymous() ||
                !instance.isSessionActive() ||
                5 != instance.getLoginState(context).step;
    }

    public static boolean isFreePlan () {
        UserFirestoreDTO user = instance.user;

        // Any state without a logged-in session or user counts as free.
        return !instance.session.isLoggedIn() || user == null || user.getPlanEnum() == PlanTier.FREE;
    }

    public static boolean isClubPlan () {
        UserFirestoreDTO user = instance.user;

        return instance.session.isLoggedIn() && user != null && user.getPlanEnum() == PlanTier.CLUB;
    }

    public static boolean isProPlan () {
        UserFirestoreDTO user = instance.user;

        // Club takes precedence: a club user never counts as pro.
        return !isClubPlan() && instance.session.isLoggedIn() && user != null && instance.user.getPlanEnum() == PlanTier.PRO;
    }

    public static boolean isStandardUser () {
        UserFirestoreDTO user = instance.user;

        return instance.session.isLoggedIn() && user != null && user.isStandardUser();
    }

    public static boolean isTester () {
        UserFirestoreDTO user = instance.user;

        return user != null && user.isTesterUser();
    }

    public static boolean isInGracePeriod() {
        UserFirestoreDTO user = instance.user;

        return instance.session.isLoggedIn() && user != null && user.isGracePeriod();
    }

    /**
     * True when a signed-in user accepted other versions of the terms of use or the privacy policy
     * than the ones in keyParameters.
     */
    public static boolean needsUpdate (Context context) {
        KeyParametersDTO params = instance.keyParams;
        UserFirestoreDTO user = instance.user;
        if (params == null || user == null || !instance.session.isLoggedIn()) {
            return false;
        }
        return !TextUtils.equals(params.getVersionTermsUse(), user.getVersionTermsUse())
                || !TextUtils.equals(params.getVersionPrivacyPolicy(), user.getVersionPrivacyPolicy());
    }

    /**
     * Asks the user to accept the current terms of use and privacy policy.
     */
    public void update (Activity activity) {
        activity.startActivity(new Intent(activity, UpdateTermsActivity.class));
    }

    public static void handleSignInError(final Activity activity, Exception e, @Nullable final TextInputLayout errorView, @Nullable final Button button) {

        String toastErrorText = activity.getString(R.string.generic_exception);

        Log.w("loginError", "signInWithCredential:failure", e);
        // Rethrows the exception so each Firebase type can pick its own message.
        try {
            throw e;
        } catch (FirebaseTooManyRequestsException specificE) {
            if (button != null)
                button.setEnabled(false);

            // Disables the button for five seconds and shows the remaining seconds each tick, for
            // example 4, 3, 2.
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                    final String textError = String.format(activity.getString(R.string.error_too_many_request),
                            String.valueOf(millisUntilFinished / 1000));
                    if (errorView == null) {
                        Toast.makeText(activity, textError, Toast.LENGTH_LONG).show();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorView.setError(textError);
                            }
                        });
                    }
                }

                public void onFinish() {
                    if (button != null)
                        button.setEnabled(true);
                    if (errorView != null)
                        errorView.setError(null);
                }
            }.start();

            // Returns early so the generic message below does not replace the countdown.
            return;
        } catch (FirebaseAuthWeakPasswordException specificE) {
            toastErrorText = activity.getString(R.string.error_weak_password);
        } catch (FirebaseAuthInvalidCredentialsException specificE) {

            toastErrorText = activity.getString(R.string.error_invalid_credential);
        } catch (FirebaseAuthInvalidUserException specificE) {

            toastErrorText = activity.getString(R.string.error_invalid_email);
        } catch (FirebaseAuthUserCollisionException specificE) {

            // A collision signs the current user out before showing the message.
            instance.signOut(activity);
            toastErrorText = activity.getString(R.string.email_already_in_use);
        } catch (FirebaseNetworkException specificE) {

            toastErrorText = activity.getString(R.string.no_internet_error);
        } catch (Exception e1) {
            // Unknown errors are reported to crash logging and shown with the generic message.
            FirebaseCrashlytics.getInstance().recordException(e1);
        }

        if (errorView == null) {
            Toast.makeText(activity, toastErrorText, Toast.LENGTH_LONG).show();
        } else {
            errorView.setError(toastErrorText);
        }
    }

    /**
     * Creates a new guest user populated with the secure id of the user's phone
     */
    public void createGuestUser (Context context) {
        // Guest user with fixed placeholder data and uid "-1"; the device id is the only real
        // value.
        instance.user = new UserFirestoreDTO();
        instance.user.setCountry("Zoeland");
        instance.user.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        instance.user.setEmail("exemplo@user.com");
        instance.user.setEmailVerified(true);
        instance.user.setName("username");
        instance.user.setSurName("surname");
        // This later call leaves email verification false despite the call above.
        instance.user.setEmailVerified(false);
        instance.user.setPlan(0);
        instance.user.setUid("-1");

        // Saved through setUser so the guest is also persisted to Prefs.
        instance.setUser(instance.user, context);
        instance.loginState = LoginStep.LOGIN_OK;
        Prefs.setLoginControl(instance.loginState, context);
    }

    public LoginStep getLoginState (Context context) {

        // Unlike restoreSession, this fallback does not write LOGIN_OK back to Prefs.
        if (loginState == null) {

            LoginStep loginStep = Prefs.getLoginControl(context);
            if (loginStep != null) {
                instance.loginState = loginStep;
            } else {
                instance.loginState = LoginStep.LOGIN_OK;
            }
        }

        return loginState;
    }

    /**
     * Get if user is linked with facebook provider
     *
     * @return true facebook was linked
     */
    public boolean isFacebookLinked () {

        boolean isLinked = false;
        if (!session.isLoggedIn()) {
            return isLinked;
        }

        List<String> linkedProviders = session.getProviderIds();
        for (String item : linkedProviders) {
            // Stops at the first provider id containing "facebook"; a logged-out session returns
            // false.
            isLinked = item.contains("facebook");
            if (isLinked) {
                break;
            }
        }
        return isLinked;

    }

    /**
     * Get if user is linked with google provider
     */
    public boolean isGoogleLinked () {
        for (String item : session.getProviderIds()) {
            if (item.contains("google")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get if user is linked with huawei provider
     */
    public boolean isHuaweiLinked () {
        for (String item : session.getProviderIds()) {
            if (item.contains("huawei")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if current at instance keep a logged User
     *
     * @return true logged user
     */
    public boolean isSessionActive () {
        return session.isLoggedIn();
    }

    /**
     * Verified based on social link or verified email property
     *
     * @return true when is verified
     */
    public boolean isVerifiedUser () {
        // Requires a non-anonymous user with either a social link or a verified email.
        return instance.user != null &&
                (isSocialLinked() || instance.user.isEmailVerified()) &&
                !instance.user.isAnonymous();
    }

    /**
     * Return true if user is linked with some Oauth provider
     *
     * @return true if linked
     */
    public boolean isSocialLinked () {
        boolean isSocialLinked = false;

        if (session.isLoggedIn()) {
            List<String> linkedProviders = session.getProviderIds();
            for (String item : linkedProviders) {
                isSocialLinked = item.contains("facebook")
                        || item.contains("google")
                        || item.contains("huawei");
                if (isSocialLinked) {
                    break;
                }
            }
        }

        return isSocialLinked;
    }

    /**
     * Signout a session user. Set a guest user after signOut
     */
    public void signOut (Context context) {
        LoginManager.getInstance().logOut();
        session.auth.signOut();
        // Always replaces the user with a guest after signing out.
        createGuestUser(context);
    }

    public void reloadUser (final Activity activity, final AuthCallback callback) {
        final ReloadListener task = new ReloadListener(this, callback);

        final FirebaseUser firebaseUser = session.auth.getCurrentUser();
        firebaseUser.reload()
                .addOnCompleteListener(activity, task);
    }

    public void refreshToken (final Activity activity, final AuthCallback callback) {

        String currentLanguage = activity.getResources().getConfiguration().locale.getISO3Language();
        Session currentSession = instance.session;
        FirebaseAuth auth = currentSession.auth;
        // Use the device language for the auth instance (the three-letter code must not be empty)
        auth.setLanguageCode(currentLanguage);
        FirebaseUser firebaseUser = currentSession.auth.getCurrentUser();
        firebaseUser.sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(task.getException());
                        }
                    }
                });
    }

    /**
     * Store current session loginControl value
     *
     * @param loginState corresponding to the state of the main login flow
     */
    public void setLoginState (LoginStep loginState, Context context) {

        instance.loginState = loginState;
        Prefs.setLoginControl(loginState, context);
    }

    /**
     * Stores a user data
     *
     * @param user user DTO data user
     */
    public void setUser (UserFirestoreDTO user, Context context) {
        instance.user = user;

        // A null user is replaced by a guest, and the guest is what gets saved.
        if (user == null) {
            instance.createGuestUser(context);
        }

        Prefs.saveUserDto(instance.user, context);
        // Analytics and support key run only for a real user passed in, not for the guest
        // fallback.
        if (user != null) {
            /**
             * Refresh UserProperties values after instance.user assignment
             */
            AnalyticsTracker.logUserProperties(context);

            // Sets the user's support key in crash reporting metadata and schedules it to be
            // persisted.
            if (user.getSupportKey() != null) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                String supportKey = user.getSupportKey();
                crashlytics.setUserId(supportKey);
            }
        }
    }


    /**
     * Callback of an auth operation
     */
    public interface AuthCallback {

        /**
         * Method to execute when the operation finishes without error
         */
        void onSuccess ();

        /**
         * Method to execute when the operation finishes with error
         */
        void onFailure (Exception e);
    }

    /**
     * Packs current session references
     */
    public static class Session {
        public FirebaseAuth auth;

        /**
         * Takes the default FirebaseAuth and registers a state listener, notifying it once on the
         * auth handler.
         */
        public Session () {
            auth = FirebaseAuth.getInstance();
            AuthStateListener listener = new AuthStateListener(this);
            auth.addAuthStateListener(listener);
        }

        /**
         * Get user name
         *
         * @return the email, or the user id when there is no email
         */
        public String getUserName () {
            String userName = null;

            if (isLoggedIn()) {
                FirebaseUser currentUser = auth.getCurrentUser();
                // Falls back to the user id when the email is empty.
                if (TextUtils.isEmpty(currentUser.getEmail())) {
                    userName = currentUser.getUid();
                } else {
                    userName = currentUser.getEmail();
                }
            }

            return userName;
        }

        /**
         * Get user email if exists
         *
         * @return mail or null if none exists from logged auth user
         */
        public String getEmail () {
            if (isLoggedIn()) {
                return auth.getCurrentUser().getEmail();
            }

            return null;
        }

        /**
         * Get a photo url from the provider. Like a facebook provider.
         */
        public Uri getPhotoUri () {
            return isLoggedIn() ? auth.getCurrentUser().getPhotoUrl() : null;
        }

        /**
         * A list of user linked providers
         *
         * @return : A list of providers( Like email, google, fb ..) linked with current user
         */
        public List<String> getProviderIds () {
            List<String> providerIds = new LinkedList<>();

            if (!isLoggedIn()) {
                return providerIds;
            }

            for (UserInfo item : auth.getCurrentUser().getProviderData()) {
                providerIds.add(item.getProviderId());
            }
            return providerIds;
        }

        /**
         * @return current user user id from FirebaseAuth instance. When is logged user
         */
        public String getUserId () {
            if (isLoggedIn()) {
                return auth.getCurrentUser().getUid();
            }

            return null;
        }

        /**
         * @return true when a user is logged in
         */
        public boolean isLoggedIn () {

            // Logged in means Firebase holds a current user.
            return auth.getCurrentUser() != null;
        }

        /**
         * @return true when the logged auth user has verified the email
         */
        public boolean isEmailVerified () {
            return isLoggedIn() && auth.getCurrentUser().isEmailVerified();
        }

        /**
         * Get true if current logged user is anonymous
         *
         * @return true if anonymous
         */
        public boolean isAnonymousUser () {
            return isLoggedIn() && auth.getCurrentUser().isAnonymous();
        }

    }

}
