// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase Auth stand-in, see FirebaseAuth).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Firebase's class offers getEmail and getUpdatedCredential; this one has neither.
 */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(errorCode, detailMessage);
    }
}
