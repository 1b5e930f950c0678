/*
 * Describes a campaign stored in Firestore (code, active flag, date range, deep link, title,
 * description and image URL) and lets it travel in a Parcel or through Java serialization.
 * Firestore fills it through the no-argument constructor and setters, ignoring unknown document
 * fields. The Parcel constructor reads through the setters in the same order that writeToParcel
 * writes through the getters, with the flag as one byte and both dates as epoch milliseconds.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;


import java.io.Serializable;
import java.util.Date;

@IgnoreExtraProperties
@Keep
public class CampaignDTO implements Parcelable, Serializable {

    /**
     * These strings match the property names of the getters, including the inicialDate spelling.
     */
    public static final String FIELD_INITIAL_DATE = "inicialDate";
    public static final String FIELD_FINAL_DATE = "finalDate";
    public static final String FIELD_ACTIVE = "active";
    public static final String COLLECTION_PATH = "campaign";

    public static final Creator<CampaignDTO> CREATOR = new Creator<CampaignDTO>() {
        @Override
        public CampaignDTO createFromParcel(Parcel in) {
            return new CampaignDTO(in);
        }

        @Override
        public CampaignDTO[] newArray(int size) {
            return new CampaignDTO[size];
        }
    };

    private String code;
    private Date inicialDate;
    private Date finalDate;
    private boolean active;
    private String deepLink;
    private String title;
    private String description;
    private String imageUrl;

    public CampaignDTO() {
    }

    /**
     * Must read in the order writeToParcel writes; each value goes through its setter.
     */
    public CampaignDTO(Parcel in) {
        setActive(in.readByte() != 0);
        setCode(in.readString());
        setDeepLink(in.readString());
        setTitle(in.readString());
        setDescription(in.readString());
        setImageUrl(in.readString());
        // Always builds a Date, so an unparceled campaign never has null dates.
        setInicialDate(new Date(in.readLong()));
        setFinalDate(new Date(in.readLong()));
    }

    public String getCode() {
        return code;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDescription() {
        return description;
    }

    public Date getFinalDate() {
        return finalDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getInicialDate() {
        return inicialDate;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinalDate(Date finalDate) {
        this.finalDate = finalDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInicialDate(Date inicialDate) {
        this.inicialDate = inicialDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (isActive() ? 1 : 0));
        dest.writeString(getCode());
        dest.writeString(getDeepLink());
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeString(getImageUrl());
        // Both dates must be set before parceling; getTime on a null date throws
        // NullPointerException.
        dest.writeLong(getInicialDate().getTime());
        dest.writeLong(getFinalDate().getTime());
    }
}
