/*
 * Carries one tutorial video entry for the Firestore "tutorial" collection, adding image, video,
 * author, description, thumbnail, date and active fields to the videoID it inherits from
 * YouTubeDTO. toMap produces the stored key/value form with the date as a Firebase Timestamp.
 * writeToParcel and the Parcel constructor move the same nine values between components in a fixed
 * order.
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
public class TutorialDTO extends YouTubeDTO implements Parcelable {

    public static final String COLLECTION_PATH = "tutorial";
    public static final String FIELD_ACTIVE = "active";
    /**
     * FIELD_ACTIVE and FIELD_DATE equal the keys toMap writes for active and dataTutorial.
     */
    public static final String FIELD_DATE = "dataTutorial";

    private String imageUrl;
    private String videoUrl;
    private String videoTitle;
    private String videoAuthor;
    private String videoDescription;
    private String thumbnailUrl;
    private Date dataTutorial;
    private boolean active;

    public TutorialDTO() {
    }

    public Date getDataTutorial() {
        return dataTutorial;
    }

    public void setDataTutorial(Date dataTutorial) {
        this.dataTutorial = dataTutorial;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Keys are literal strings equal to the field names; every key is always written, including
     * null strings, and videoID comes from the inherited field.
     */
    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<>();

        map.put("imageUrl", imageUrl);
        map.put("videoUrl", videoUrl);
        map.put("videoTitle", videoTitle);
        map.put("videoAuthor", videoAuthor);
        map.put("videoDescription", videoDescription);
        map.put("thumbnailUrl", thumbnailUrl);
        // dataTutorial must be set before calling toMap, because it is wrapped in a Timestamp
        // without a null check.
        map.put("dataTutorial", new Timestamp(dataTutorial));
        map.put("active", active);
        map.put("videoID", videoID);

        return map;
    }

    @Override
    public String toString() {
        // videoAuthor is not included in this text.
        return "TutorialDTO{" +
                "  imageUrl='" + imageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", videoDescription='" + videoDescription + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", dataTutorial=" + dataTutorial +
                ", videoId=" + videoID +
                ", active=" + active +
                '}';
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order: six strings, the date as epoch milliseconds, active as text
     * ("true" in any case gives true), then the video ID passed to the inherited setter.
     */
    public TutorialDTO(Parcel in){
        imageUrl = in.readString();
        videoUrl = in.readString();
        videoTitle = in.readString();
        videoAuthor = in.readString();
        videoDescription = in.readString();
        thumbnailUrl = in.readString();
        dataTutorial = new Date(in.readLong());
        active = Boolean.valueOf(in.readString());
        super.setVideoID(in.readString());
    }

    /**
     * Platform factory that rebuilds instances through the Parcel constructor.
     */
    public static final Creator<TutorialDTO> CREATOR = new Creator() {
        public TutorialDTO createFromParcel(Parcel in) {
            return new TutorialDTO(in);
        }

        public TutorialDTO[] newArray(int size) {
            return new TutorialDTO[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(videoTitle);
        dest.writeString(videoAuthor);
        dest.writeString(videoDescription);
        dest.writeString(thumbnailUrl);
        // getTime requires dataTutorial to be non-null before parceling.
        dest.writeLong(dataTutorial.getTime());
        dest.writeString(String.valueOf(active));
        // The video ID goes last, after the boolean text, matching the constructor's read order.
        dest.writeString(String.valueOf(getVideoID()));
    }
}
