/*
 * Holds one daily post (image and video author credits, text, image and video URLs, and a date) as
 * a plain bean that Firestore can fill through its no-argument constructor and setters, and that
 * moves between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * list the six values in the same order, because a Parcel carries no field names. The date travels
 * as epoch milliseconds.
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
public class DailypostDTO implements Parcelable, Serializable {

    public static final String COLLECTION_PATH = "dailypost";

    /**
     * Matches the property name Firestore derives from getDate and setDate.
     */
    public static final String FIELD_DATE = "date";

    private String imageAuthor;

    private String videoAuthor;

    private Date date;

    private String text;

    private String urlImage;

    private String urlVideo;

    public DailypostDTO() { }

    public Date getDate() {
        return date;
    }

    public String getImageAuthor() {
        return imageAuthor;
    }

    public String getText() {
        return text;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setImageAuthor(String imageAuthor) {
        this.imageAuthor = imageAuthor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }

    @Override
    public String toString() {
        return "imageAuthor: " + this.imageAuthor + " videoAuthor: " + this.videoAuthor
                + " text: " + this.text + " date: " + this.date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.getImageAuthor());
        out.writeString(this.getVideoAuthor());
        // The date is sent as milliseconds since the epoch, so it must be set before parcelling,
        // since getTime is called on it directly.
        out.writeLong(this.getDate().getTime());
        out.writeString(this.getText());
        out.writeString(this.getUrlImage());
        out.writeString(this.getUrlVideo());
    }

    // just to receive the parcelable
    public static final Parcelable.Creator<DailypostDTO> CREATOR
            = new Parcelable.Creator<DailypostDTO>() {
        public DailypostDTO createFromParcel(Parcel in) {
            return new DailypostDTO(in);
        }

        public DailypostDTO[] newArray(int size) {
            return new DailypostDTO[size];
        }
    };

    /**
     * Reads the values back in writeToParcel's order, and the long becomes a fresh Date; for
     * example, 0 gives the epoch instant.
     */
    public DailypostDTO(Parcel in) {
        this.setImageAuthor(in.readString());
        this.setVideoAuthor(in.readString());
        this.setDate(new Date(in.readLong()));
        this.setText(in.readString());
        this.setUrlImage(in.readString());
        this.setUrlVideo(in.readString());
    }
}
