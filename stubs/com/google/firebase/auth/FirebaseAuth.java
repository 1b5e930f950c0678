// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, a sign-in service; a plain stand-in written for
// this app): accounts live in memory in this process. E-mail accounts need a well-formed address and a
// password of 6 or more characters; signing in with an unknown address fails with
// FirebaseAuthInvalidUserException and with a wrong password with FirebaseAuthInvalidCredentialsException;
// an address already taken fails with FirebaseAuthUserCollisionException. A Google or Facebook credential signs
// in the account tied to its token (created on first use; an ID token's e-mail and name claims fill a new one).
// Verification and password-reset e-mails are recorded and logged, never sent. Auth state listeners hear of each
// sign-in and sign-out on the main thread.
package com.google.firebase.auth;

import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        String email;
        String password;
        String displayName;
        String photoUrl;
        boolean emailVerified;
        final List<String> providers = new ArrayList<>();
        /** Provider id -> the token its credential carried. */
        final Map<String, String> tokens = new LinkedHashMap<>();
        int verificationMailsSent;
        int passwordResetMailsSent;
    }

    private static FirebaseAuth instance;

    /** uid -> account. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;
    String languageCode;

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        // Needs no initialised FirebaseApp, unlike Firebase, whose getInstance throws
        // IllegalStateException until FirebaseApp is initialised.
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void setLanguageCode(@NonNull String languageCode) {
        Preconditions.checkNotEmpty(languageCode);
        this.languageCode = languageCode;
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        StandInSupport.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void signOut() {
        setCurrent(null);
    }

    private void setCurrent(FirebaseUser user) {
        currentUser = user;
        for (final AuthStateListener l : listeners) {
            StandInSupport.postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private Task<AuthResult> signedIn(Account account) {
        final FirebaseUser user = new FirebaseUser(this, account);
        // The current user is set and the returned task is already complete before the call
        // returns, where Firebase does both only after the server answers.
        setCurrent(user);
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private static boolean badEmail(String email) {
        return email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        if (badEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (byEmail(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.providers.add("password");
        accounts.put(a.uid, a);
        return signedIn(a);
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        if (badEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        Account a = byEmail(email);
        if (a == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (a.password == null || !a.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        }
        return signedIn(a);
    }

    /** Signs in the account tied to the credential's provider and token, creating it on first use. */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        for (Account a : accounts.values()) {
            if (credential.token.equals(a.tokens.get(credential.provider))) {
                return signedIn(a);
            }
        }
        Account a = new Account();
        a.providers.add(credential.provider);
        a.tokens.put(credential.provider, credential.token);
        String[] jwt = credential.token.split("\\.");
        if (jwt.length == 3) {
            // an ID token (Google's): the new account takes its e-mail and name claims, as the service does
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            a.email = claims.has("email") ? claims.get("email").getAsString() : null;
            a.displayName = claims.has("name") ? claims.get("name").getAsString() : null;
        }
        a.emailVerified = true;
        accounts.put(a.uid, a);
        return signedIn(a);
    }

    /** Records a reset e-mail for a known address; no mail leaves this machine. */
    @NonNull
    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        Preconditions.checkNotEmpty(email);
        Account a = byEmail(email);
        if (a == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        a.passwordResetMailsSent++;
        Log.i("FirebaseAuth", "password reset e-mail recorded for " + email);
        return Tasks.forResult(null);
    }

    /** The providers of the account with this address ("password", "google.com", ...); empty when none. */
    @NonNull
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(@NonNull String email) {
        Preconditions.checkNotEmpty(email);
        if (badEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        Account a = byEmail(email);
        final List<String> methods = a == null ? new ArrayList<String>() : new ArrayList<>(a.providers);
        return Tasks.<SignInMethodQueryResult>forResult(new SignInMethodQueryResult() {
            @Override
            public List<String> getSignInMethods() {
                return methods;
            }
        });
    }
}
