/*
 * Auth state listener that each AuthManager.Session registers on its FirebaseAuth; it keeps
 * nothing and ignores state changes.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;

public class AuthStateListener implements FirebaseAuth.AuthStateListener {

    public AuthStateListener(AuthManager.Session session) {

    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        //NADA
    }
}
