// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth stand-in, see FirebaseAuth).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/**
 * Declares only getUser, where Firebase's AuthResult also gives getAdditionalUserInfo and
 * getCredential.
 */
public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
