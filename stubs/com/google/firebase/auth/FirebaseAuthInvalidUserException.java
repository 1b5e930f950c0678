// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException (Firebase Auth stand-in, see FirebaseAuth).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(errorCode, detailMessage);
    }
}
