// Stand-in for com.huawei.hms.support.hwid.request.HuaweiIdAuthParams of the HMS Core account SDK: what a
// HUAWEI ID sign-in asks for (scopes, whether an access token is wanted).
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HuaweiIdAuthParams {

    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM =
            new HuaweiIdAuthParams(Collections.<Scope>emptyList(), false);

    private final List<Scope> scopes;
    private final boolean accessToken;

    HuaweiIdAuthParams(List<Scope> scopes, boolean accessToken) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
        this.accessToken = accessToken;
    }

    public List<Scope> getRequestScopeList() {
        return scopes;
    }

    public boolean isAccessTokenRequested() {
        return accessToken;
    }
}
