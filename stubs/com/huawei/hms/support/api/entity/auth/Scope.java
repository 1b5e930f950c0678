// Stand-in for com.huawei.hms.support.api.entity.auth.Scope of the HMS Core account SDK: one permission
// scope (a URI) asked for at HUAWEI ID sign-in.
package com.huawei.hms.support.api.entity.auth;

public class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
