/*
 * Completion callback for a user-document read in the email login path. A readable DTO goes to
 * LoginActivity.onUserLoaded. A failed read shows a generic toast, is reported to Crashlytics with
 * the email and closes the dialog.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import br.com.eltara.LoginActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginEmailCompleteListener implements OnCompleteListener {
    public final LoginEmailCallback loginHelper;
    public final String email;

    public LoginEmailCompleteListener(LoginEmailCallback loginHelper, String email) {
        this.loginHelper = loginHelper;
        this.email = email;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            UserFirestoreDTO dto = ((DocumentSnapshot) task.getResult()).toObject(UserFirestoreDTO.class);
            // toObject returns null for a document that does not exist; in that case nothing
            // happens here, and dismissDialog is not called.
            if (dto != null) {
                LoginActivity.onUserLoaded(loginHelper.activity, dto);
            }
        } else {
            task.getException().printStackTrace();
            Activity activity = loginHelper.activity;
            Toast.makeText(activity, activity.getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
            // The email custom key is set before recordException, so the report carries it.
            FirebaseCrashlytics.getInstance().setCustomKey("email", email);
            FirebaseCrashlytics.getInstance().recordException(task.getException());
            loginHelper.activity.dismissDialog();
        }
    }
}
