/*
 * Turns a Facebook login result into a Firebase sign-in and forwards the outcome to a
 * LoginFacebookCallback; a cancelled dialog only closes the loading dialog.
 */
package app.main.core;

import app.billing.AuthManager;
import app.core.LoginFacebookCallback;
import br.com.eltara.LoginActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

/**
 * Result of the Facebook login dialog: the Facebook token becomes a Firebase credential, and the
 * sign-in result goes on to LoginFacebookCallback.
 */
public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final LoginActivity activity;

    public FacebookLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The loading dialog is shown before the asynchronous sign-in starts.
        activity.showLoadingDialog(true);
        final LoginFacebookCallback callback = new LoginFacebookCallback(activity);
        AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
        // Registering with the activity makes the listener activity-scoped, so it is removed when
        // the activity stops and a result that arrives later is not delivered.
        AuthManager.instance.session.auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            // An unsuccessful task carries its exception, which is passed on
                            // unchanged.
                            callback.onFailure(task.getException());
                        }
                    }
                });
    }

    @Override
    public void onCancel() {
        activity.dismissDialog();
    }

    @Override
    public void onError(FacebookException error) {
        // A login dialog error takes the same failure path as a failed Firebase sign-in, through a
        // fresh callback.
        new LoginFacebookCallback(activity).onFailure(error);
    }
}
