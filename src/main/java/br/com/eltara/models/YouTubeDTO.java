/*
 * Abstract base class that Firestore can map and Android can parcel, holding one video ID in a
 * public field with a getter and setter; concrete subclasses must supply the Parcelable methods.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.os.Parcelable;

import androidx.annotation.Keep;


@Keep
@IgnoreExtraProperties
public abstract class YouTubeDTO implements Parcelable {

    public String videoID;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }
}
