package app.billing;

/**
 * Forwards a failure straight to the auth callback.
 */
public class FailureListener implements d.f.c.a.d_2 {

    public final AuthManager.AuthCallback callback;

    public FailureListener(AuthManager authManager, AuthManager.AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        callback.onFailure(e);
    }
}
