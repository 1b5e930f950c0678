/*
 * Records a standard order for a user, holding an id string and an optional gift date, both as a
 * Firestore-mapped bean and as a Parcelable. toMap turns it into the field map stored in the
 * collection, converting the date to a Firestore Timestamp. The Parcel pair writes and reads the
 * same two values in matching order.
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

@IgnoreExtraProperties
@Keep
public class OrderStandardDTO implements Parcelable {

    public static final String COLLETION_PATH = "orderStandard";

    /**
     * These are the stored field names; the user id is kept under the key "user", which matches
     * the property name of getUser.
     */
    public static final String FIELD_USER_ID = "user";
    public static final String FIELD_GIFT_DATE = "giftDate";

    private String user;

    private Date giftDate;

    public OrderStandardDTO() { }

    public Date getGiftDate() {
        return giftDate;
    }

    public String getUser() {
        return user;
    }

    public void setGiftDate(Date giftDate) {
        this.giftDate = giftDate;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(FIELD_USER_ID, this.user);
        // With no gift date, the key is left out of the map entirely rather than stored as null;
        // for example, user "u1" with no date yields just {user=u1}.
        if (this.giftDate!= null) {
            result.put(FIELD_GIFT_DATE, new Timestamp(this.getGiftDate()));
        }
        return result;
    }

    @Override
    public String toString() {
        return " userID: " + this.user + " giftDate: " + this.giftDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both user and giftDate are parcelled; giftDate may be null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.user);
        out.writeSerializable(this.giftDate);
    }

    // just to receive the parcelable
    public static final Parcelable.Creator<OrderStandardDTO> CREATOR
            = new Parcelable.Creator<OrderStandardDTO>() {
        public OrderStandardDTO createFromParcel(Parcel in) {
            return new OrderStandardDTO(in);
        }

        public OrderStandardDTO[] newArray(int size) {
            return new OrderStandardDTO[size];
        }
    };

    /**
     * Must read exactly what writeToParcel writes, which is the user string and then the giftDate.
     */
    public OrderStandardDTO(Parcel in) {
        this.user = in.readString();
        this.giftDate = (Date) in.readSerializable();
    }
}
