// Stand-in for com.huawei.agconnect.auth.AGConnectAuth of Huawei's AppGallery Connect Auth SDK (not on Maven
// Central). A plain stand-in for the sign-in service: this machine has no AppGallery Connect project or server,
// so every sign-in fails through its task, as it does on a device that cannot reach the service.
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

public class AGConnectAuth {

    private static final AGConnectAuth INSTANCE = new AGConnectAuth();

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    public Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        source.setException(new IllegalStateException(
                "AppGallery Connect auth service is not available (" + credential.getProvider() + " sign-in)"));
        return source.getTask();
    }
}
