// Stand-in for com.huawei.hms.iap.Iap of the HMS Core In-App Purchases SDK (not on Maven Central): gives the
// IAP client of an activity.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {

    public static IapClient getIapClient(Activity activity) {
        // The activity is ignored here; the real SDK binds the client to it.
        return new IapClient();
    }
}
