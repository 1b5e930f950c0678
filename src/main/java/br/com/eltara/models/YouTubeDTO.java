package br.com.eltara.models;

import android.os.Parcelable;

import androidx.annotation.Keep;

import d.e.e.u.s;

@Keep
@s
public abstract class YouTubeDTO implements Parcelable {

    public String videoID;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }
}
