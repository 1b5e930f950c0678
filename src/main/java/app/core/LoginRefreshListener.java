/*
 * Completion callback that continues the login with proceedAfterLogin once the task ends, whether
 * it succeeded or failed; the result is never read.
 */
package app.core;

import br.com.eltara.LoginActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginRefreshListener implements OnCompleteListener {
    public final LoginActivity activity;

    public LoginRefreshListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        this.activity.proceedAfterLogin();
    }
}
