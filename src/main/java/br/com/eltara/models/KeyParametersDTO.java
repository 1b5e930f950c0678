/*
 * Carries the app's key parameters: links to the privacy policy and terms of use, plus a version
 * string for each. Firestore reads it as a bean, and it passes between Android components as a
 * Parcelable. The Parcel constructor must read the four strings in exactly the order writeToParcel
 * writes them. toMap builds a plain map of the link fields only.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;


import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
@Keep
public class KeyParametersDTO implements Parcelable, Serializable {

    public static final String COLLECTION_PATH = "keyParameters";

    private String linkPrivacyPolicy;

    private String linkTermsUse;

    private String versionTermsUse;

    private String versionPrivacyPolicy;

    public KeyParametersDTO() { }

    public String getLinkPrivacyPolicy() {
        return linkPrivacyPolicy;
    }

    public String getLinkTermsUse() {
        return linkTermsUse;
    }

    public void setLinkPrivacyPolicy(String linkPrivacyPolicy) {
        this.linkPrivacyPolicy = linkPrivacyPolicy;
    }

    public void setLinkTermsUse(String linkTermsUse) {
        this.linkTermsUse = linkTermsUse;
    }

    public String getVersionTermsUse() {
        return versionTermsUse;
    }

    public String getVersionPrivacyPolicy() {
        return versionPrivacyPolicy;
    }

    public void setVersionTermsUse(String versionTermsUse) {
        this.versionTermsUse = versionTermsUse;
    }

    public void setVersionPrivacyPolicy(String versionPrivacyPolicy) {
        this.versionPrivacyPolicy = versionPrivacyPolicy;
    }

    /**
     * Only the two link fields go into the map and the two version strings are not included, so a
     * map built here carries no version values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("linkPrivacyPolicy", this.linkPrivacyPolicy);
        result.put("linkTermsUse", this.linkTermsUse);
        return result;
    }

    @Override
    public String toString() {
        return "linkPrivacyPolicy: " + this.linkPrivacyPolicy + " linkTermsUse: " + this.linkTermsUse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the two links, then the two versions; null strings are allowed and
        // come back as null.
        out.writeString(this.linkPrivacyPolicy);
        out.writeString(this.linkTermsUse);
        out.writeString(this.versionTermsUse);
        out.writeString(this.versionPrivacyPolicy);
    }

    // just to receive the parcelable
    public static final Parcelable.Creator<KeyParametersDTO> CREATOR
            = new Parcelable.Creator<KeyParametersDTO>() {
        public KeyParametersDTO createFromParcel(Parcel in) {
            return new KeyParametersDTO(in);
        }

        public KeyParametersDTO[] newArray(int size) {
            return new KeyParametersDTO[size];
        }
    };

    /**
     * Reads the four strings in writeToParcel's order; since all four are strings, swapping any
     * two reads would silently exchange their values with no error.
     */
    public KeyParametersDTO(Parcel in) {
        this.linkPrivacyPolicy = in.readString();
        this.linkTermsUse = in.readString();
        this.versionTermsUse = in.readString();
        this.versionPrivacyPolicy = in.readString();
    }
}
