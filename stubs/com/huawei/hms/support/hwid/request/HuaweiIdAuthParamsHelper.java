// Stand-in for com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper of the HMS Core account SDK:
// a builder of HuaweiIdAuthParams starting from given params.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets only scopes and access token; the HMS class also offers setEmail, setIdToken and more.
 */
public class HuaweiIdAuthParamsHelper {

    private List<Scope> scopes;
    private boolean accessToken;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        scopes = new ArrayList<>(params.getRequestScopeList());
        accessToken = params.isAccessTokenRequested();
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> scopeList) {
        scopes = new ArrayList<>(scopeList);
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(scopes, accessToken);
    }
}
