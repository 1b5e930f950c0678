// Stand-in for com.huawei.agconnect.auth.AGConnectUser of Huawei's AppGallery Connect Auth SDK: the signed-in
// AppGallery Connect user (the app reads none of its members).
package com.huawei.agconnect.auth;

public interface AGConnectUser {
}
