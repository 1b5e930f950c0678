/*
 * Forwards the end of a Void task to the Markable callback, whether the task succeeded or failed;
 * the LoginActivity passed in is not kept.
 */
package app.core;

import androidx.annotation.NonNull;

import app.billing.Markable;
import br.com.eltara.LoginActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginCompleteListener implements OnCompleteListener<Void> {

    public final Markable callback;

    public LoginCompleteListener(LoginActivity activity, Markable callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        callback.run();
    }
}
