// Stand-in for com.google.firebase.ml.common.FirebaseMLException (Firebase ML, not served on Maven Central; see
// FirebaseModelManager).
package com.google.firebase.ml.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {

    public static final int INTERNAL = 13;
    public static final int UNAVAILABLE = 14;

    /**
     * The code is dropped in this stub, unlike Firebase ML, which keeps it for getCode().
     */
    public FirebaseMLException(@NonNull String message, int code) {
        super(message);
    }

    public FirebaseMLException(@NonNull String message, int code, @Nullable Throwable cause) {
        super(message, cause);
    }
}
