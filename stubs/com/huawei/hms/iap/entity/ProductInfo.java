// Stand-in for com.huawei.hms.iap.entity.ProductInfo of the HMS Core In-App Purchases SDK: one product of the
// store, read from its product JSON (prices in micros, subscription periods as ISO 8601 durations).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {

    private final JSONObject json;

    public ProductInfo(String productJson) throws JSONException {
        json = new JSONObject(productJson);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getProductDesc() {
        return json.optString("productDesc", null);
    }

    public String getCurrency() {
        return json.optString("currency", null);
    }

    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public long getOriginalMicroPrice() {
        return json.optLong("originalMicroPrice");
    }

    public String getSubPeriod() {
        return json.optString("subPeriod", null);
    }

    public String getSubFreeTrialPeriod() {
        return json.optString("subFreeTrialPeriod", null);
    }

    public long getSubSpecialPriceMicros() {
        return json.optLong("subSpecialPriceMicros");
    }
}
