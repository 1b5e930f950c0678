// Stand-in for com.huawei.hms.support.hwid.result.AuthHuaweiId of the HMS Core account SDK: the signed-in
// HUAWEI ID account that HMS Core returns. The stand-in HMS Core returns none (see HuaweiIdAuthManager).
package com.huawei.hms.support.hwid.result;

public abstract class AuthHuaweiId {

    public abstract String getAccessToken();
}
