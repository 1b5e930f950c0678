// Stand-in for com.huawei.agconnect.auth.HwIdAuthProvider of Huawei's AppGallery Connect Auth SDK:
// turns a HUAWEI ID access token into a credential for AGConnectAuth.signIn (whose stand-in has no server
// to check the token against).
package com.huawei.agconnect.auth;

public class HwIdAuthProvider {

    public static AGConnectAuthCredential credentialWithToken(String accessToken) {
        // The token is ignored here; the real provider builds the credential from it.
        return new AGConnectAuthCredential("HUAWEI ID");
    }
}
