/*
 * Runs account authentication: each public operation checks its input, builds a request object,
 * sends it through AuthRequestSender and turns the response task into a Task of the public result
 * type through a TaskCompletionSource. The signed-in user lives in the static UserTokenStore,
 * which this class reads for every state check. It writes the store with SIGNED_IN after a
 * successful registration or sign-in and with SIGNED_OUT on sign-out or deletion. Token listeners
 * are held by TokenListenerRegistry, not here. Sign-in and registration results wrap the user read
 * back from the store after the update.
 */
package com.huawei.agconnect.auth.internal;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.EmailUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.internal.credential.AutoCreateAuthCredential;
import com.huawei.agconnect.auth.internal.credential.EmailAuthCredential;
import com.huawei.agconnect.auth.internal.credential.PhoneAuthCredential;
import com.huawei.agconnect.auth.internal.credential.ThirdPartyAuthCredential;
import com.huawei.agconnect.auth.internal.server.AuthRequestSender;
import com.huawei.agconnect.auth.internal.server.request.AnonymousSignInRequest;
import com.huawei.agconnect.auth.internal.server.request.CredentialSignInRequest;
import com.huawei.agconnect.auth.internal.server.request.DeleteUserRequest;
import com.huawei.agconnect.auth.internal.server.request.RegisterRequest;
import com.huawei.agconnect.auth.internal.server.request.ResetPasswordRequest;
import com.huawei.agconnect.auth.internal.server.request.RevokeTokensRequest;
import com.huawei.agconnect.auth.internal.server.response.AnonymousSignInResponse;
import com.huawei.agconnect.auth.internal.server.response.CredentialSignInResponse;
import com.huawei.agconnect.auth.internal.server.response.DeleteUserResponse;
import com.huawei.agconnect.auth.internal.server.response.RegisterResponse;
import com.huawei.agconnect.auth.internal.server.response.ResetPasswordResponse;
import com.huawei.agconnect.auth.internal.server.response.RevokeTokensResponse;
import com.huawei.agconnect.auth.internal.store.TokenListenerRegistry;
import com.huawei.agconnect.auth.internal.store.UserTokenStore;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.auth.internal.util.PhoneNumberFormatter;
import com.huawei.agconnect.common.api.AAID;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

/**
 * Has no fields of its own, so the only user state it touches is the static state of
 * UserTokenStore and TokenListenerRegistry.
 */
@Singleton
public class AGConnectAuthImpl extends AGConnectAuth implements AuthProvider {
    /**
     * Neither argument is stored; the constructor only initializes UserTokenStore.
     */
    public AGConnectAuthImpl(Context context, AGConnectInstance instance) {
        UserTokenStore.initialize();
    }

    /**
     * Sends the stored user's access and refresh tokens for revocation. The returned task is
     * neither kept nor observed, so signOut clears local state whatever the server answers.
     */
    private void revokeTokens() {
        if (UserTokenStore.getCurrentUser() != null) {
            RevokeTokensRequest request = new RevokeTokensRequest();
            request.setBodyAccessToken(UserTokenStore.getCurrentUser().getAccessToken());
            request.setRefreshToken(UserTokenStore.getCurrentUser().getRefreshToken());
            AuthRequestSender.send(request, RevokeTokensResponse.class);
        }
    }

    /**
     * Sends a DeleteUserRequest carrying only the current access token. As in revokeTokens, the
     * result task is dropped, so deleteUser clears local state whether or not this call succeeds.
     */
    private void revokeAccessToken() {
        if (UserTokenStore.getCurrentUser() != null) {
            DeleteUserRequest deleteUserRequest = new DeleteUserRequest();
            deleteUserRequest.setAccessToken(UserTokenStore.getCurrentUser().getAccessToken());
            AuthRequestSender.send(deleteUserRequest, DeleteUserResponse.class);
        }
    }

    /**
     * Delegates to the static registry; this class keeps no listener list.
     */
    @Override
    public void addTokenListener(OnTokenListener listener) {
        TokenListenerRegistry.addListener(listener);
    }

    @Override
    public void deleteUser() {
        // Does nothing when nobody is signed in. Otherwise the request is sent first, while
        // revokeAccessToken can still read the access token from the store, and only then is the
        // store cleared. Reversing the two steps would send nothing.
        if (getCurrentUser() != null) {
            revokeAccessToken();
            UserTokenStore.updateUser(null, TokenSnapshot.State.SIGNED_OUT);
        }
    }

    @Override
    public Task<SignInResult> createUser(EmailUser emailUser) {
        // The completion source is created before validation so that field errors can be reported
        // through the returned task instead of as exceptions.
        final TaskCompletionSource<SignInResult> tcs = new TaskCompletionSource<SignInResult>();
        // A null user throws synchronously, unlike field errors from verifyEmailUser, which only
        // fail the task.
        if (emailUser == null) {
            throw new IllegalArgumentException("emailUser null");
        }
        // A return of 0 means the fields passed. Any other value is an error code whose message
        // comes from getMsgByCode, and no request is sent.
        int errorCode = emailUser.verifyEmailUser(false);
        if (errorCode != 0) {
            tcs.setException(new AGCAuthException(AGCAuthException.getMsgByCode(errorCode), errorCode));
            return tcs.getTask();
        }
        // The phone argument is null, so the request carries only the email, the password and the
        // verify code.
        RegisterRequest request = new RegisterRequest(emailUser.getEmail(), null, emailUser.getPassword(), emailUser.getVerifyCode());
        Task<RegisterResponse> registerRespTask = AuthRequestSender.send(request, RegisterResponse.class);

        // Listeners run on TaskExecutors.immediate(), so the store update and the result are set
        // on whichever thread completes the send task.
        registerRespTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<RegisterResponse>() {
                @Override
                public void onSuccess(RegisterResponse registerResp) {
                    // A delivered response can still report failure. That case fails the task with
                    // an AGCAuthException built from the response, and the store is left
                    // unchanged.
                    if (registerResp.isSuccess()) {
                        // Provider 12 is the value this file pairs with email registration, email
                        // password reset and EmailAuthCredential.
                        AGConnectDefaultUser user = new AGConnectDefaultUser.Builder()
                                .userInfo(registerResp.getUserInfo())
                                .email(emailUser.getEmail())
                                .accessToken(registerResp.getAccessToken())
                                .refreshToken(registerResp.getRefreshToken())
                                .provider(12)
                                .providers(registerResp.getProviders())
                                .build();
                        // The store is updated before the result is built, so the SignInResultImpl
                        // below wraps exactly the user now held as current.
                        UserTokenStore.updateUser(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResult signinResult = new SignInResultImpl(getCurrentUser());
                        tcs.setResult(signinResult);
                    } else {
                        tcs.setException(new AGCAuthException(registerResp));
                    }
                }
            });
        // Transport failures pass through unchanged, so callers may receive exceptions that are
        // not AGCAuthException.
        registerRespTask.addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                tcs.setException(e);
            }
        });
        return tcs.getTask();
    }

    /**
     * Mirrors the email variant, using the phone string from PhoneUser as given and provider 11.
     */
    @Override
    public Task<SignInResult> createUser(PhoneUser phoneUser) {
        final TaskCompletionSource<SignInResult> tcs = new TaskCompletionSource<SignInResult>();
        if (phoneUser == null) {
            throw new IllegalArgumentException("phoneUser null");
        }
        int errorCode = phoneUser.verifyPhoneUser(false);
        if (errorCode != 0) {
            tcs.setException(new AGCAuthException(AGCAuthException.getMsgByCode(errorCode), errorCode));
            return tcs.getTask();
        }
        // Held in a final local so the success callback can put the same number into the stored
        // user.
        final String phone = phoneUser.getPhone();
        RegisterRequest request = new RegisterRequest(null, phone, phoneUser.getPassword(), phoneUser.getVerifyCode());
        Task<RegisterResponse> registerRespTask = AuthRequestSender.send(request, RegisterResponse.class);
        registerRespTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<RegisterResponse>() {
                @Override
                public void onSuccess(RegisterResponse registerResp) {
                    if (registerResp.isSuccess()) {
                        AGConnectDefaultUser user = new AGConnectDefaultUser.Builder()
                                .userInfo(registerResp.getUserInfo())
                                .phone(phone)
                                .accessToken(registerResp.getAccessToken())
                                .refreshToken(registerResp.getRefreshToken())
                                .provider(11)
                                .providers(registerResp.getProviders())
                                .build();
                        UserTokenStore.updateUser(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResult signinResult = new SignInResultImpl(getCurrentUser());
                        tcs.setResult(signinResult);
                    } else {
                        tcs.setException(new AGCAuthException(registerResp));
                    }
                }
            });
        registerRespTask.addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                tcs.setException(e);
            }
        });
        return tcs.getTask();
    }

    /**
     * Returns null when signed out. Every signed-in check in this class goes through here or reads
     * the store directly.
     */
    @Override
    public AGConnectUser getCurrentUser() {
        return UserTokenStore.getCurrentUser();
    }

    @Override
    public Task<Token> getTokens() {
        // When signed out, the task succeeds with a null Token instead of failing, so callers must
        // check the result for null.
        TaskCompletionSource<Token> tcs = new TaskCompletionSource<Token>();
        if (getCurrentUser() == null) {
            tcs.setResult(null);
        } else {
            // Completion is handed over: the stored user receives tcs and is the one that sets its
            // result or exception.
            UserTokenStore.getCurrentUser().fetchTokens(false, tcs);
        }
        return tcs.getTask();
    }

    @Override
    public String getUid() {
        // Returns null when no user is signed in.
        return getCurrentUser() != null ? getCurrentUser().getUid() : null;
    }

    @Override
    public void removeTokenListener(OnTokenListener listener) {
        TokenListenerRegistry.removeListener(listener);
    }

    /**
     * Resets the password of an email account.
     * @param email user email
     * @return The task object that holds the result of this call
    */
    @Override
    public Task<Void> resetPassword(String email, String newPassword, String verifyCode) {
        // The checks run in order: email, new password, verify code. The first empty one fails the
        // task and no request is sent. TextUtils.isEmpty treats null and "" alike.
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<Void>();
        if (TextUtils.isEmpty(email)) {
            tcs.setException(new AGCAuthException("email can not be null or empty",
                203817223));
            return tcs.getTask();
        }

        if (TextUtils.isEmpty(newPassword)) {
            tcs.setException(
                    new AGCAuthException("newPassword can not be null or empty", 203818068));
            return tcs.getTask();
        }

        if (TextUtils.isEmpty(verifyCode)) {
            tcs.setException(new AGCAuthException("verify code can not be null or empty",
                6));
            return tcs.getTask();
        }
        // Email resets use provider 12 and the raw email as the login ID.
        return requestPasswordReset(email, newPassword, verifyCode, 12);
    }

    /**
     * Reset the account password.
     * @param countryCode country code.
     * @param phoneNumber user phone number.
     * @param password user password.
     * @param verifyCode verify code for reset password.
     * @return The task object that holds the result of this call
    */
    @Override
    public Task<Void> resetPassword(String countryCode, String phoneNumber, String password,
        String verifyCode) {
        // The country code and the number are merged by PhoneNumberFormatter before the other
        // checks run.
        String phone = PhoneNumberFormatter.format(countryCode, phoneNumber);
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<Void>();

        if (TextUtils.isEmpty(password)) {
            tcs.setException(new AGCAuthException("newPassword can not be null or empty",
                203818068));
            return tcs.getTask();
        }

        if (TextUtils.isEmpty(verifyCode)) {
            tcs.setException(new AGCAuthException("verify code can not be null or empty",
                7));
            return tcs.getTask();
        }
        // Phone resets use provider 11 and the formatted number as the login ID.
        return requestPasswordReset(phone, password, verifyCode, 11);
    }

    @Override
    public Task<SignInResult> signIn(final AGConnectAuthCredential credential) {
        // A null credential throws synchronously; all later errors arrive through the task.
        if (credential == null) {
            throw new IllegalArgumentException("credential null");
        }
        TaskCompletionSource<SignInResult> tcs = new TaskCompletionSource<SignInResult>();
        // An anonymous session may be replaced by a credential sign-in. Any other signed-in user
        // fails the task without contacting the server.
        if (getCurrentUser() != null && !getCurrentUser().isAnonymous()) {
            tcs.setException(new AGCAuthException("already sign in a user",
                5));
            return tcs.getTask();
        }
        signInWithCredential(credential, tcs);
        return tcs.getTask();
    }

    /**
     * Sign in anonymously.
     * @return The task object that holds the result of this call
    */
    @Override
    public Task<SignInResult> signInAnonymously() {
        // If an anonymous session already exists, the task succeeds with the stored user and no
        // request is sent. If a non-anonymous user is signed in, the task fails with code 5. A
        // request is made only when nobody is signed in.
        TaskCompletionSource<SignInResult> tcs = new TaskCompletionSource<SignInResult>();
        if (getCurrentUser() != null) {
            if (getCurrentUser().isAnonymous()) {
                tcs.setResult(new SignInResultImpl(getCurrentUser()));
            } else {
                tcs.setException(new AGCAuthException("already sign in a user", 5));
            }
            return tcs.getTask();
        }
        requestAnonymousSignIn(tcs);
        return tcs.getTask();
    }

    @Override
    public void signOut() {
        // Revocation is sent before the store is cleared, because revokeTokens reads the tokens
        // from the store. Cleared first, it would find no user and send nothing.
        if (getCurrentUser() != null) {
            revokeTokens();
            UserTokenStore.updateUser(null, TokenSnapshot.State.SIGNED_OUT);
        }
    }

    /**
     * Shared by both resetPassword overloads; loginID is either an email or a formatted phone
     * number, according to provider. A successful reset resolves with null and does not touch the
     * signed-in user.
     */
    private Task<Void> requestPasswordReset(String loginID, String password, String verifyCode,
        int provider) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<Void>();
        // The request constructor takes the verify code before the password, the reverse of this
        // method's parameter order.
        ResetPasswordRequest request = new ResetPasswordRequest(loginID, verifyCode, password, provider);
        Task<ResetPasswordResponse> resetPwdRespTask = AuthRequestSender.send(request, ResetPasswordResponse.class);
        resetPwdRespTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<ResetPasswordResponse>() {
                @Override
                public void onSuccess(ResetPasswordResponse realNameResp) {
                    if (realNameResp.isSuccess()) {
                        tcs.setResult(null);
                    } else {
                        tcs.setException(new AGCAuthException(realNameResp));
                    }
                }
            });
        resetPwdRespTask.addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                tcs.setException(e);
            }
        });
        return tcs.getTask();
    }

    /**
     * Completes tcs asynchronously and returns nothing; the caller returns tcs's task. On success
     * the stored user is marked anonymous and holds only the uid, the tokens and provider 0, with
     * no profile info or provider list.
     */
    private void requestAnonymousSignIn(final TaskCompletionSource<SignInResult> tcs) {
        AnonymousSignInRequest request = new AnonymousSignInRequest();
        request.setProvider(0);
        // The AAID identifier is sent as the request's token.
        request.setToken(AAID.INSTANCE.getId());
        Task<AnonymousSignInResponse> signinRespTask =
            AuthRequestSender.send(request, AnonymousSignInResponse.class);
        signinRespTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<AnonymousSignInResponse>() {
                @Override
                public void onSuccess(AnonymousSignInResponse anonymousSignInResp) {
                    if (anonymousSignInResp.isSuccess()) {
                        AGConnectDefaultUser user = new AGConnectDefaultUser.Builder().anonymous(true)
                                .uid(anonymousSignInResp.getUid())
                                .accessToken(anonymousSignInResp.getAccessToken())
                                .refreshToken(anonymousSignInResp.getRefreshToken())
                                .provider(0)
                                .build();
                        UserTokenStore.updateUser(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResult signinResult = new SignInResultImpl(getCurrentUser());
                        tcs.setResult(signinResult);
                    } else {
                        tcs.setException(new AGCAuthException(anonymousSignInResp));
                    }
                }
            });
        signinRespTask.addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                tcs.setException(e);
            }
        });
    }

    /**
     * Only AutoCreateAuthCredential and ThirdPartyAuthCredential are accepted. Any other
     * credential type throws IllegalArgumentException synchronously, out of signIn, instead of
     * failing the task.
     */
    private void signInWithCredential(
        final AGConnectAuthCredential credential, final TaskCompletionSource<SignInResult> tcs) {
        CredentialSignInRequest signInRequest = new CredentialSignInRequest();
        if (credential instanceof AutoCreateAuthCredential) {
            AutoCreateAuthCredential autoCreateAuthCredential =
                    (AutoCreateAuthCredential) credential;
            autoCreateAuthCredential.prepareSignInRequest(signInRequest);
            // The boolean auto-create choice is sent as 1 for true and 0 for false.
            signInRequest.setAutoCreateUser(autoCreateAuthCredential.isAutoCreateUser() ? 1 : 0);
        } else if (credential instanceof ThirdPartyAuthCredential) {
            ((ThirdPartyAuthCredential) credential).fillSignInRequest(signInRequest);
        } else {
            throw new IllegalArgumentException("credential type error");
        }

        Task<CredentialSignInResponse> signinRespTask =
                AuthRequestSender.send(signInRequest, CredentialSignInResponse.class);
        signinRespTask.addOnSuccessListener(TaskExecutors.immediate(),
                new OnSuccessListener<CredentialSignInResponse>() {
                    @Override
                    public void onSuccess(CredentialSignInResponse signinResp) {
                        if (signinResp.isSuccess()) {
                            AGConnectDefaultUser.Builder builder = new AGConnectDefaultUser.Builder()
                                    .userInfo(signinResp.getUserInfo())
                                    .accessToken(signinResp.getAccessToken())
                                    .refreshToken(signinResp.getRefreshToken())
                                    .provider(credential.getProvider())
                                    .providers(signinResp.getProviders());
                            // The login identifier is copied into the stored user only when the
                            // provider code and the concrete class agree: 12 with
                            // EmailAuthCredential, 11 with PhoneAuthCredential. In any other case
                            // neither email nor phone is set.
                            if (credential.getProvider() == 12
                                    && credential instanceof EmailAuthCredential) {
                                EmailAuthCredential emailCred = (EmailAuthCredential) credential;
                                builder.email(emailCred.getEmail());
                            } else if (credential.getProvider() == 11
                                    && credential instanceof PhoneAuthCredential) {
                                builder.phone(((PhoneAuthCredential) credential).getPhone());
                            }
                            // The store is written before the result is built, so the
                            // SignInResultImpl wraps the newly stored user, which replaces any
                            // anonymous one.
                            UserTokenStore.updateUser(builder.build(), TokenSnapshot.State.SIGNED_IN);
                            SignInResult signinResult = new SignInResultImpl(getCurrentUser());
                            tcs.setResult(signinResult);
                        } else {
                            tcs.setException(new AGCAuthException(signinResp));
                        }
                    }
                });
        // Transport failures are passed to the caller unchanged, and the store is not modified.
        signinRespTask.addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                tcs.setException(e);
            }
        });
    }
}
