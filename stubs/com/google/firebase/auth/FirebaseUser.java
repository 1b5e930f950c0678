// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth stand-in, see FirebaseAuth): a view of one
// account of the in-memory account list.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {

    final FirebaseAuth auth;
    /**
     * Getters read this shared Account live, so changes show at once, where Firebase's user holds
     * cached profile data until reload.
     */
    final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.account = account;
    }

    @NonNull
    public String getUid() {
        return account.uid;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Nullable
    public String getEmail() {
        return account.email;
    }

    @Nullable
    public String getDisplayName() {
        return account.displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return account.photoUrl == null ? null : Uri.parse(account.photoUrl);
    }

    public boolean isAnonymous() {
        return account.providers.isEmpty();
    }

    public boolean isEmailVerified() {
        return account.emailVerified;
    }

    /** One entry per linked provider ("password", "google.com", ...), after the "firebase" entry. */
    @NonNull
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> out = new ArrayList<>();
        out.add(this);
        for (final String provider : account.providers) {
            out.add(new UserInfo() {
                @NonNull
                @Override
                public String getProviderId() {
                    return provider;
                }
            });
        }
        return out;
    }

    /** Fails, as on a device, once the account was deleted. */
    @NonNull
    public Task<Void> reload() {
        if (!auth.accounts.containsValue(account)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }

    /** Removes the account from the in-memory list and signs it out when it is the current user. */
    @NonNull
    public Task<Void> delete() {
        // Always succeeds, where Firebase can fail with FirebaseAuthRecentLoginRequiredException
        // when the last sign-in is not recent.
        auth.accounts.remove(account.uid);
        if (auth.getCurrentUser() != null && account.uid.equals(auth.getCurrentUser().getUid())) {
            auth.signOut();
        }
        return Tasks.forResult(null);
    }

    /** Records the message as sent; no mail leaves this machine. */
    @NonNull
    public Task<Void> sendEmailVerification() {
        if (account.email == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_INVALID_EMAIL", "The user has no email address."));
        }
        account.verificationMailsSent++;
        Log.i("FirebaseAuth", "verification e-mail recorded for " + account.email + " (language " + auth.languageCode + ")");
        return Tasks.forResult(null);
    }
}
