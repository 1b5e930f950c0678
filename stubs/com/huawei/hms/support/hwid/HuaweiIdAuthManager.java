// Stand-in for com.huawei.hms.support.hwid.HuaweiIdAuthManager of the HMS Core account SDK (not on Maven
// Central). A plain stand-in for HUAWEI ID sign-in: the sign-in screen belongs to HMS Core, which this machine
// lacks, so no activity result ever carries an account and parsing one fails, as on a device without HMS Core.
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        TaskCompletionSource<AuthHuaweiId> source = new TaskCompletionSource<>();
        // Always fails, whatever the intent holds; the real SDK reads the signed-in account from
        // it.
        source.setException(new IllegalStateException(data == null
                ? "HUAWEI ID sign-in returned no result" : "HMS Core is not installed: no HUAWEI ID account"));
        return source.getTask();
    }
}
