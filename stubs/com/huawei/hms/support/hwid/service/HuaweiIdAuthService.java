// Stand-in for com.huawei.hms.support.hwid.service.HuaweiIdAuthService of the HMS Core account SDK: gives the
// intent that opens HMS Core's HUAWEI ID sign-in screen for the given params. HMS Core is not on this machine,
// so nothing answers it with an account (see HuaweiIdAuthManager.parseAuthResultFromIntent).
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

import java.util.ArrayList;

public class HuaweiIdAuthService {

    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopeUris = new ArrayList<>();
        for (Scope scope : params.getRequestScopeList()) {
            scopeUris.add(scope.getScopeUri());
        }
        return new Intent("com.huawei.hms.account.SIGN_IN")
                .setPackage("com.huawei.hwid")
                .putStringArrayListExtra("scopes", scopeUris)
                .putExtra("accessToken", params.isAccessTokenRequested());
    }
}
