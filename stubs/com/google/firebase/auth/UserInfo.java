// Stand-in for com.google.firebase.auth.UserInfo (Firebase Auth stand-in, see FirebaseAuth).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Declares only getProviderId, where Firebase's UserInfo also gives uid, display name, e-mail,
 * photo and phone number.
 */
public interface UserInfo {
    @NonNull
    String getProviderId();
}
