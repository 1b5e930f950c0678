// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth stand-in, see FirebaseAuth).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    /**
     * The code is kept but never exposed: this stub has no getErrorCode, which Firebase's
     * FirebaseAuthException offers.
     */
    private final String errorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
}
