/*
 * Reacts to an email sign-in through AuthManager. On success it logs the sign-in and fetches the
 * signed-in user's document from the Firestore user collection, passing the trimmed session email
 * to LoginEmailCompleteListener. On failure it passes the exception, password field and button to
 * AuthManager.handleSignInError, then closes the dialog.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.util.Log;

import app.billing.AuthManager;
import br.com.eltara.LoginActivity;

import com.google.firebase.firestore.FirebaseFirestore;

public class LoginEmailCallback implements AuthManager.AuthCallback {

    // LoginActivity
    public final LoginActivity activity;

    public LoginEmailCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Log.d("Login", "signInWithEmail:success");
        FirebaseCrashlytics.getInstance().log("signInWithEmail");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String email = AuthManager.instance.session.getEmail().trim();
        db.collection("user").document(AuthManager.instance.session.getUserId()).get().addOnCompleteListener(new LoginEmailCompleteListener(this, email));
    }

    @Override
    public void onFailure(Exception e) {
        AuthManager.handleSignInError(activity, e, activity.inputLayoutPassword, activity.btnEmailSignin);
        activity.dismissDialog();
    }
}
