package app.core;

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
        d.e.e.o.i_2.a().b("signInWithEmail");
        FirebaseFirestore db = FirebaseFirestore.c();
        String email = AuthManager.instance.firebaseUser.b().trim();
        db.a("user").l(email).d().addOnCompleteListener(new LoginEmailCompleteListener(this, email));
    }

    @Override
    public void onFailure(Exception e) {
        AuthManager.handleSignInError(activity, e, activity.inputLayoutPassword, activity.btnEmailSignin);
        activity.dismissDialog();
    }
}
