/*
 * Holds one purchase record for the Firestore "purchases" collection and carries it between
 * components as a Parcelable. The argument constructor stamps purchaseDate with the current time,
 * while the empty one leaves every field null for setter-based filling. toMap builds the stored
 * key/value form with the FIELD_* constants as keys and dates as Firebase Timestamps.
 * writeToParcel and the Parcel constructor move a subset of the fields in one fixed order.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.firebase.Timestamp;


import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.text.TextUtils;

@IgnoreExtraProperties
@Keep
public class PurchaseDTO implements Parcelable {

    public static final String COLLECTION_PATH = "purchases";
    public static final String FIELD_ORDER_ID = "orderID";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_PACKAGE_NAME = "packageName";
    public static final String FIELD_PRODUCT_ID = "productID";
    public static final String FIELD_SUBSCRIPTION_PERIOD = "subscriptionPeriod";
    public static final String FIELD_PURCHASE_DATE = "purchaseDate";
    public static final String FIELD_LAST_DAY_TRIAL = "lastDayTrial";
    public static final String FIELD_LAST_DAY_SUBSCRIBE = "lastDaySubscribe";

    private String token;
    private String orderID;
    private String packageName;
    private String productID;
    private String subscriptionPeriod;
    private Date purchaseDate;
    private Date lastDayTrial;
    private Date lastDaySubscribe;
    /**
     * Parameters come as packageName, orderID, token, then the product ID, which is not field
     * order; purchaseDate is not a parameter and is set to the moment of construction.
     */
    public PurchaseDTO(String packageName, String orderID, String token, String productsID, Date lastDayTrial, Date lastDaySubscribe, String subscriptionPeriod) {
        setPackageName(packageName);
        setOrderID(orderID);
        setToken(token);
        setProductID(productsID);
        setLastDayTrial(lastDayTrial);
        setLastDaySubscribe(lastDaySubscribe);
        setSubscriptionPeriod(subscriptionPeriod);
        this.purchaseDate = new Date();
    }

    /**
     * Firestore's class mapping needs a public no-argument constructor; all fields start null.
     */
    public PurchaseDTO() {
    }

    public Date getLastDaySubscribe() {
        return lastDaySubscribe;
    }

    public void setLastDaySubscribe(Date lastDaySubscribe) {
        this.lastDaySubscribe = lastDaySubscribe;
    }

    public Date getLastDayTrial() {
        return lastDayTrial;
    }

    public void setLastDayTrial(Date lastDayTrial) {
        this.lastDayTrial = lastDayTrial;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productsID) {
        this.productID = productsID;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; if building the text throws, the error is printed and the
        // empty string is returned.
        String s = "";
        try {
            s = productID + "\n" + packageName + "\n" + orderID + "\n" + subscriptionPeriod + "\n" + lastDayTrial + "\n" + lastDaySubscribe + "\n TOKEN: "+token;
        }catch (Exception e){
            System.out.println("PurchaseDTO toString error");
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Parcelable factory the platform calls to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PurchaseDTO> CREATOR = new Creator() {
        public PurchaseDTO createFromParcel(Parcel in) {
            return new PurchaseDTO(in);
        }

        public PurchaseDTO[] newArray(int size) {
            return new PurchaseDTO[size];
        }
    };

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // These four strings are always written, so a null value gives a key mapped to null rather
        // than a missing key.
        map.put(FIELD_PRODUCT_ID, getProductID());
        map.put(FIELD_TOKEN, getToken());
        map.put(FIELD_PACKAGE_NAME, getPackageName());
        map.put(FIELD_ORDER_ID, getOrderID());
        // subscriptionPeriod is written only when TextUtils.isEmpty returns false for it. Otherwise the key is
        // left out of the map.
        if(!TextUtils.isEmpty(subscriptionPeriod)) map.put(FIELD_SUBSCRIPTION_PERIOD, getSubscriptionPeriod());
        // End dates are written as Timestamps only when set; a null date leaves its key out.
        if(lastDayTrial != null) map.put(FIELD_LAST_DAY_TRIAL, new Timestamp(getLastDayTrial()));
        if(lastDaySubscribe != null) map.put(FIELD_LAST_DAY_SUBSCRIBE, new Timestamp(getLastDaySubscribe()));
        // purchaseDate is written without a null check, so it must be set; the argument
        // constructor guarantees that, the empty one does not.
        map.put(FIELD_PURCHASE_DATE, new Timestamp(purchaseDate));

        return map;
    }

    /**
     * Order here must match the Parcel constructor exactly; purchaseDate is not written, so it is
     * null after a round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(productID);
        dest.writeString(packageName);
        dest.writeString(orderID);
        dest.writeString(subscriptionPeriod);
        // getTime is called directly, so both end dates must be non-null to parcel, unlike toMap,
        // which skips nulls.
        dest.writeLong(lastDayTrial.getTime());
        dest.writeLong(lastDaySubscribe.getTime());
    }

    public PurchaseDTO(Parcel in) {
        token = in.readString();
        productID = in.readString();
        packageName = in.readString();
        orderID = in.readString();
        subscriptionPeriod = in.readString();
        lastDayTrial = new Date(in.readLong());
        lastDaySubscribe = new Date(in.readLong());
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }
}
