/*
 * Describes a sky asset: its size, frame count, frame rate, duration, image, preview and thumbnail
 * URIs, and plan tier. Identity is by id. File paths are built under two app directories,
 * skyFrames for the zip form and skyLib for the unpacked folders. Parcel support writes the tier
 * by its level and rebuilds it on read.
 */
package com.talranix.eltara.core.beans;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.media.VideoFileUtils;
import app.model2.PlanTier;

import java.io.File;

public class Sky implements IBean {
    public long id;
    public String name, description;
    public float width, height;
    public int frameCount, frameRate, duration;
    public Uri imageUri;
    public Uri previewUri, thumbUri;
    public PlanTier category;

    public Sky(long id, String name, String description, float width, float height, Uri imageUri, Uri previewUri, Uri thumbUri, int frameCount, int frameRate, PlanTier category, int duration) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.width = width;
        this.height = height;
        this.imageUri = imageUri;
        this.previewUri = previewUri;
        this.thumbUri = thumbUri;
        this.frameCount = frameCount;
        this.frameRate = frameRate;
        this.category = category;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        // Two skies are equal when identical or when ids match; a non-Sky argument is not equal.
        // hashCode is derived from the id to match.
        return obj instanceof Sky && (super.equals(obj) || this.id == ((Sky)obj).id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so skies with equal ids
        // hash alike, as equals requires.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public static enum SkyLocation {
        ZIP_MAIN,
        MAIN,
        PREVIEW,
        THUMB,
        ROOT
    }

    /**
     * ZIP_MAIN maps to skyFrames/name. MAIN, PREVIEW and THUMB map to a subfolder of skyLib/name;
     * for example, THUMB for "aurora" gives skyLib/aurora/thumb. ROOT matches no case, so path
     * stays empty and skyLib/name is returned.
     */
    public static File resolveFile(Context c, String name, SkyLocation location) {
        String path = "";
        File file;

        if (location == SkyLocation.ZIP_MAIN)
            file = new File(VideoFileUtils.getOrCreateDir(c, "skyFrames"), name);
        else {
            switch(location) {
                case MAIN:
                    path = "/main";
                    break;
                case PREVIEW:
                    path = "/preview";
                    break;
                case THUMB:
                    path = "/thumb";
                    break;
            }
            if (!path.equals(""))
                file = new File(new File(VideoFileUtils.getOrCreateDir(c, "skyLib"), name), path);
            else
                file = new File(VideoFileUtils.getOrCreateDir(c, "skyLib"), name);
        }
        // Every returned path is created as a directory if it is missing, including the ZIP_MAIN
        // one.
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getFile(Context c, SkyLocation location) {
        return resolveFile(c, this.name, location);
    }

    public String toString() {
        // imageUri must be non-null here.
        return "Sky " + id + " - " + name + ": " + description + " IMG: " + imageUri.getPath();
    }

    /**
     * Field order must match Sky(Parcel). imageUri and category must be non-null; the preview and
     * thumbnail URIs may be null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeString(this.imageUri.toString());
        dest.writeString(this.previewUri != null ? this.previewUri.toString() : null);
        dest.writeString(this.thumbUri != null ? this.thumbUri.toString() : null);
        dest.writeInt(this.frameCount);
        dest.writeInt(this.frameRate);
        // The tier is stored by its level, and the reader rebuilds it with PlanTier.fromLevel.
        dest.writeInt(this.category.level);
        dest.writeInt(this.duration);
    }

    public int describeContents() {
        return 0;
    }

    public Sky(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.width = in.readFloat();
        this.height = in.readFloat();
        // Reads the fields in the same order as writeToParcel.
        this.imageUri = Uri.parse(in.readString());
        String tmp = in.readString();
        this.previewUri = tmp != null ? Uri.parse(tmp) : null;
        tmp = in.readString();
        this.thumbUri = tmp != null ? Uri.parse(tmp) : null;
        this.frameCount = in.readInt();
        this.frameRate = in.readInt();
        this.category = PlanTier.fromLevel(in.readInt());
        this.duration = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Sky createFromParcel(Parcel source) {
            return new Sky(source);
        }

        public Sky[] newArray(int size) {
            return new Sky[size];
        }
    };
}
