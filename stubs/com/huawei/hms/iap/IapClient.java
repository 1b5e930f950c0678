// Stand-in for com.huawei.hms.iap.IapClient of the HMS Core In-App Purchases SDK. A plain stand-in for the
// app-store purchase service: HMS Core's checkout screen is absent here, so a purchase result carries only
// what its intent holds; an intent without a return code reads as a cancelled order (unpaid). Only an intent
// a test builds itself can carry purchase data, and that data must still pass the app's signature check.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class IapClient {

    /** Return code of an order the user did not pay (cancelled). */
    static final int ORDER_STATE_CANCEL = 60000;

    IapClient() {
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", ORDER_STATE_CANCEL),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }
}
