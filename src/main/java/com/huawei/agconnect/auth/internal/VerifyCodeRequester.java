package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.internal.server.AuthRequestSender;
import com.huawei.agconnect.auth.internal.server.request.VerifyCodeRequest;
import com.huawei.agconnect.auth.internal.server.response.VerifyCodeResponse;
import com.huawei.agconnect.auth.internal.util.PhoneNumberFormatter;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

public class VerifyCodeRequester {
    /**
     * This adapts the raw server response into a VerifyCodeResult. A server-side failure and a
     * transport failure both surface as a failure of the returned task.
     */
    private static Task<VerifyCodeResult> requestVerifyCode(final VerifyCodeRequest request) {
        final TaskCompletionSource<VerifyCodeResult> tcs = new TaskCompletionSource<VerifyCodeResult>();
        Task<VerifyCodeResponse> respTask = AuthRequestSender.send(request, VerifyCodeResponse.class);
        respTask.addOnSuccessListener(new OnSuccessListener<VerifyCodeResponse>() {
            @Override
            public void onSuccess(VerifyCodeResponse result) {
                if (result.isSuccess()) {
                    // The shortest interval and the validity period are passed through unchanged
                    // from the server response.
                    tcs.setResult(
                        new VerifyCodeResult(result.getShortestInterval(), result.getValidityPeriod()));
                } else {
                    tcs.setException(new AGCAuthException(result));
                }
            }
        });
        respTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                tcs.setException(e);
            }
        });
        return tcs.getTask();
    }

    /**
     * The callback is checked before any request is sent, so a null callback never triggers a
     * verification message.
     */
    private static void requestVerifyCodeWithCallback(final VerifyCodeRequest request,
        final VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null.");
        }
        Task<VerifyCodeResult> verifyCodeTask = requestVerifyCode(request);
        // The callback listeners are registered with TaskExecutors.uiThread(), whereas the task-returning
        // methods use TaskExecutors.immediate(). Both the success and the failure paths of the callback use the same
        // value.
        verifyCodeTask.addOnSuccessListener(TaskExecutors.uiThread(), new OnSuccessListener<VerifyCodeResult>() {
            @Override
            public void onSuccess(VerifyCodeResult result) {
                callback.onVerifySuccess(result.getShortestInterval(), result.getValidityPeriod());
            }
        });
        verifyCodeTask.addOnFailureListener(TaskExecutors.uiThread(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onVerifyFailure(e);
            }
        });
    }

    /**
     * Request verify code through email.
     * @return The task object that holds the result of this call
     * @param  userEmail        user email
     * @param  settings  verification setting
    */
    public static Task<VerifyCodeResult> sendEmailVerifyCode(final String userEmail,
        final VerifyCodeSettings settings) {
        VerifyCodeRequest verifyCodeRequest = buildVerifyCodeRequest(userEmail, null, settings);
        return requestVerifyCode(verifyCodeRequest);
    }

    /**
     * Request verify code through phone.
     * @param countryCode country code.
     * @param phoneNumber user phone number.
     * @param settings verify code settings.
     * @return The task object that holds the result of this call
     */
    public static Task<VerifyCodeResult> sendPhoneVerifyCode(final String countryCode, final String phoneNumber,
                                                             final VerifyCodeSettings settings) {
        // The country code and the number are combined into one phone string before the request is
        // built. The email field is left null, so exactly one of email or phone is set on the
        // request.
        String phone = PhoneNumberFormatter.format(countryCode, phoneNumber);
        VerifyCodeRequest verifyCodeRequest = buildVerifyCodeRequest(null, phone, settings);
        return requestVerifyCode(verifyCodeRequest);
    }

    /**
     * Asynchronously requests a email verification code.
    */
    public static void sendEmailVerifyCodeWithCallback(final String userEmail,
        final VerifyCodeSettings settings, final VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        VerifyCodeRequest verifyCodeRequest = buildVerifyCodeRequest(userEmail, null, settings);
        requestVerifyCodeWithCallback(verifyCodeRequest, callback);
    }

    /**
     * Sends a phone verification code with callback.
     * @param countryCode country code.
     * @param phoneNumber user phone number.
     * @param settings verification setting
     */
    public static void sendPhoneVerifyCodeWithCallback(final String countryCode, final String phoneNumber,
                                                       final VerifyCodeSettings settings, final VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        // This uses the same formatting as sendPhoneVerifyCode, so the task-returning and callback
        // variants send identical phone values.
        String phone = PhoneNumberFormatter.format(countryCode, phoneNumber);
        VerifyCodeRequest verifyCodeRequest = buildVerifyCodeRequest(null, phone, settings);
        requestVerifyCodeWithCallback(verifyCodeRequest, callback);
    }

    private static VerifyCodeRequest buildVerifyCodeRequest(final String email, final String phone,
        final VerifyCodeSettings settings) {
        // Missing settings throw synchronously. This happens even in the task-returning variants,
        // before any task exists.
        if (settings == null) {
            throw new IllegalArgumentException("invalid verifyCodeSettings.");
        }
        VerifyCodeRequest request = new VerifyCodeRequest();
        // Email and phone are both always set, one of them null, depending on which public entry
        // point built the request.
        request.setEmail(email);
        request.setPhone(phone);
        request.setAction(settings.getAction());
        request.setLang(settings.getLang());
        request.setSendInterval(settings.getSendInterval());
        return request;
    }
}
