// Stand-in for com.huawei.agconnect.auth.SignInResult of Huawei's AppGallery Connect Auth SDK: the result of
// a successful AGConnectAuth sign-in.
package com.huawei.agconnect.auth;

public interface SignInResult {
    AGConnectUser getUser();
}
