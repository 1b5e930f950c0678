/*
 * Holds one audio track's metadata and moves it between Android components as a Parcelable. The
 * two factories set the location flag: createExternal takes full metadata, while createInternal
 * derives the file name from a URI and defaults to the FREE tier. loadDuration fills in the
 * duration lazily from the media file. writeToParcel and the Parcel constructor must keep the same
 * field order for a round trip to work.
 */
package com.talranix.eltara.core.beans;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import app.media.VideoFileUtils;
import app.model2.PlanTier;

import java.io.File;

public class Audio implements IBean {

    public static final Creator CREATOR = new Creator() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
    public AudioLocation location;
    public String title;
    public Uri uri;
    public Uri previewUri;
    public String fileName;
    public String artist;
    public int durationMillis;
    public long id = 0;
    public PlanTier licenseTier;
    public int flags;

    /**
     * Leaves location unset; the factories below set it.
     */
    public Audio(long id, String title, Uri previewUri, Uri uri, String name, String artist, int duration, int flags, PlanTier licenseTier) {
        this.id = id;
        this.uri = uri;
        this.previewUri = previewUri;
        this.title = title;
        this.fileName = name;
        this.artist = artist;
        this.durationMillis = duration;
        this.licenseTier = licenseTier;
        this.flags = flags;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, title, fileName, artist,
     * duration, both URIs, flags, tier level and location value. Reordering either side shifts
     * every later value.
     */
    public Audio(Parcel in) {
        id = in.readLong();
        title = in.readString();
        fileName = in.readString();
        artist = in.readString();
        durationMillis = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        previewUri = in.readParcelable(Uri.class.getClassLoader());
        flags = in.readInt();

        this.licenseTier = PlanTier.fromLevel(in.readInt());

        // Maps the stored int back to an enum by scanning the constants; with no match, location
        // stays null.
        AudioLocation[] vs = AudioLocation.values();
        int cdt = in.readInt();

        for (AudioLocation v : vs) {
            if (v.value == cdt) {
                location = v;
                break;
            }
        }

    }

    /**
     * The file name is the last path segment, so /music/a/song.mp3 gives song.mp3; the same URI
     * serves for both playback and preview.
     */
    public Audio(Uri uri) {
        this.fileName = new File(uri.getPath()).getName();
        this.uri = uri;
        this.previewUri = uri;
        this.licenseTier = PlanTier.FREE;
    }

    public static Audio createExternal(long id, String title, Uri previewUri, Uri uri, String name, String artist, int duration, int flags, PlanTier licenseTier) {
        Audio a = new Audio(id, title, previewUri, uri, name, artist, duration, flags, licenseTier);
        a.location = AudioLocation.EXTERNO;
        return a;
    }

    public static Audio createInternal(Uri uri) {
        Audio a = new Audio(uri);
        a.location = AudioLocation.INTERNO;
        return a;
    }

    /**
     * Runs only while durationMillis is 0, so a known duration is never read again. On failure the
     * URI path and the exception are logged to Crashlytics and the duration stays 0, so a later
     * call tries again.
     */
    public void loadDuration(Context context) {
        if (durationMillis == 0) {
            try {
                this.durationMillis = VideoFileUtils.getVideoDuration(context, uri);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(uri.getPath());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

    @Override
    public String toString() {
        return title + " " + fileName + " " + artist + " " + durationMillis + "millis " + licenseTier + " " + location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(artist);
        dest.writeInt(durationMillis);
        dest.writeParcelable(uri, flags);
        dest.writeParcelable(previewUri, flags);
        // this.flags is the bean's own field, not the flags parameter passed to writeParcelable
        // above.
        dest.writeInt(this.flags);
        dest.writeInt(licenseTier.level);
        dest.writeInt(location.value);

    }

    public enum AudioLocation {
        /**
         * The parcel stores these int values, not the ordinals.
         */
        INTERNO(0), EXTERNO(1);

        public int value;

        AudioLocation(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return name();
        }
    }

}
