/*
 * Handles the lookup of sign-in methods for an e-mail address before a password reset. If a social
 * provider is among them, it shows a toast and sends nothing. Otherwise it shows a loading dialog
 * and asks Firebase to send a reset e-mail to the address typed on the screen, routing the outcome
 * through a ReloadListener to a RecoveryPasswordCallback. A failed lookup does nothing, and an
 * empty method list leaves the flag false, so the e-mail is sent.
 */
package app.core;

import android.widget.Toast;

import androidx.annotation.NonNull;

import app.billing.AuthManager;
import app.billing.ReloadListener;
import br.com.eltara.RecoveryPasswordActivity;
import br.com.eltara.free.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;

public class PasswordResetListener implements OnCompleteListener<SignInMethodQueryResult> {
    public final RecoveryPasswordActivity activity;

    public PasswordResetListener(RecoveryPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
        if (task.isSuccessful()) {
            SignInMethodQueryResult result = task.getResult();
            boolean hasSocialProvider = false;
            for (String provider : result.getSignInMethods()) {
                // Check whether the user has registered using a social provider
                hasSocialProvider =  provider.contains("facebook") || provider.contains("google");
                if (hasSocialProvider)
                    break;
            }

            if (hasSocialProvider) {
                Toast.makeText(activity, activity.getString(R.string.auth_norecovey_passswd_social),
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                activity.showLoadingDialog(true);
                String email = activity.txtEmailResetPassword.getText().toString();
                AuthManager authManager = AuthManager.instance;
                RecoveryPasswordCallback callback = new RecoveryPasswordCallback(activity);
                FirebaseAuth firebaseAuth = authManager.session.auth;
                // Passing the activity ties the listener to that activity's lifecycle under the
                // Play services Task API.
                firebaseAuth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(activity, new ReloadListener(authManager, callback));
            }
        }
    }
}
