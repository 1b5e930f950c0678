// Stand-in for com.huawei.hms.iap.entity.InAppPurchaseData of the HMS Core In-App Purchases SDK: the fields
// of a purchase data JSON string.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getOrderID() {
        return json.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public String getPackageName() {
        return json.optString("packageName", null);
    }
}
