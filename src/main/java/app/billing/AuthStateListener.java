package app.billing;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Registered by Session; state changes are ignored.
 */
public class AuthStateListener implements FirebaseAuth.a_2 {

    public AuthStateListener(AuthManager.Session session) {

    }

    @Override
    public void a(@NonNull FirebaseAuth firebaseAuth) {
        //NADA
    }
}
