// Stand-in for com.huawei.agconnect.auth.AGConnectAuthCredential of Huawei's AppGallery Connect Auth SDK:
// a provider's sign-in proof handed to AGConnectAuth.signIn.
package com.huawei.agconnect.auth;

public class AGConnectAuthCredential {

    private final String provider;

    AGConnectAuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
