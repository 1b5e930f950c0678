/*
 * Huawei task failure listener that passes the exception straight to an AuthManager.AuthCallback's
 * onFailure; it keeps only the callback.
 */
package app.billing;

import com.huawei.hmf.tasks.OnFailureListener;

public class FailureListener implements OnFailureListener {

    public final AuthManager.AuthCallback callback;

    public FailureListener(AuthManager authManager, AuthManager.AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        callback.onFailure(e);
    }
}
