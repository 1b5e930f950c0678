// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth stand-in, see FirebaseAuth): a provider id
// and the token the provider gave.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Unlike Firebase's abstract AuthCredential, this class offers no getProvider or getSignInMethod.
 */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
