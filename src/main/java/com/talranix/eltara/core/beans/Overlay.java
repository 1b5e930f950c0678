/*
 * Describes a media overlay (video, image or GIF) with its placement, size, frame data, URIs and
 * license tier, and serializes it through Parcel. The factories fix the MediaType; for images and
 * GIFs they also zero the width, height, frame count and frame rate. resolveFile maps an overlay
 * name and FileKind to a directory under the app's overlay folders and creates it if it is absent.
 * Identity is the numeric id: equals and hashCode both derive from it, so overlays with equal ids
 * collide in sets and maps.
 */
package com.talranix.eltara.core.beans;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import app.media.VideoFileUtils;
import app.model2.PlanTier;

import java.io.File;

public class Overlay implements IBean {
    public static final Creator CREATOR = new Creator() {
        @Override
        public Overlay createFromParcel(Parcel in) {
            return new Overlay(in);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };
    public String label;
    public String name;
    public MediaType type;
    public Uri imageUri;
    public Uri thumbUri;
    public Uri previewUri;
    public float positionX;
    public float positionY;
    public float width;
    public float height;
    public long id;
    public String extraData;
    public int frameCount;
    public int frameRate;
    public boolean locked = false, muted = false;
    public PlanTier licenseTier;
    public int sortOrder;
    public float scale = 1.0f; // escala (padrão 100%)

    /**
     * Leaves every field at its default; fromUris fills in what it needs.
     */
    public Overlay() {
    }

    public Overlay(long id, boolean l, boolean m, MediaType type, String name, String label, float positionX, float positionY, float scale,
                   String extraData, float width, float height, Uri imageUri, Uri thumbUri, Uri previewUri, int frameCount, int frameRate, PlanTier licenseTier, int sortOrder) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.label = label;
        this.positionX = positionX;
        this.positionY = positionY;
        this.extraData = extraData;
        this.width = width;
        this.height = height;
        this.imageUri = imageUri;
        this.thumbUri = thumbUri;
        this.previewUri = previewUri;
        this.frameCount = frameCount;
        this.frameRate = frameRate;
        this.licenseTier = licenseTier;
        this.sortOrder = sortOrder;
        this.scale = scale;
        this.locked = l;
        this.muted = m;
    }

    /**
     * Must mirror writeToParcel exactly. imageUri is parsed unconditionally, while the thumb and
     * preview URIs arrive as nullable strings and become null when absent.
     */
    public Overlay(Parcel in) {
        id = in.readLong();
        // An unrecognized stored value becomes MediaType.UNKNOWN rather than failing.
        type = MediaType.fromValue(in.readInt());
        name = in.readString();
        label = in.readString();
        positionX = in.readFloat();
        positionY = in.readFloat();
        extraData = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        scale = in.readFloat();
        imageUri = Uri.parse(in.readString());

        String threc = in.readString();
        this.thumbUri = (threc != null) ? Uri.parse(threc) : null;

        String prerect = in.readString();
        this.previewUri = (prerect != null) ? Uri.parse(prerect) : null;

        frameCount = in.readInt();
        frameRate = in.readInt();
        licenseTier = PlanTier.fromLevel(in.readInt());
       this.sortOrder = in.readInt();
        // Booleans travel as ints, with 1 meaning true; any other value reads as false.
        this.locked = in.readInt() == 1;
        this.muted = in.readInt() == 1;
    }

    /**
     * The first URI argument is stored as previewUri, the second as thumbUri and the third as
     * imageUri. The result is always a locked, unmuted video on the FREE tier, with id 0, scale 1
     * and zero width and height.
     */
    public static Overlay fromUris(Uri videoUri, Uri previewUri , Uri thumb, float positionX, float positionY, int frameCount, int frameRate, String name, String label) {
        Overlay o = new Overlay();
        o.previewUri = videoUri;
        o.thumbUri = previewUri;
        o.imageUri = thumb;
        o.positionX = positionX;
        o.positionY = positionY;
        o.name = name;
        o.label = label;
        o.licenseTier = PlanTier.FREE;
        o.type = MediaType.Video;
        o.locked = true;
        o.muted = false;
        o.frameCount = frameCount;
        o.frameRate = frameRate;
        return o;
    }

    @NonNull
    public static Overlay createVideo(long id,boolean l, boolean m, String name, String label, float positionX, float positionY, float scale, String extraData, float width, float height, Uri imageUri, Uri thumbUri, Uri previewUri, int frameCount, int frameRate, PlanTier licenseTier, int sortOrder) {
        return new Overlay(id,l,m, MediaType.Video, name, label, positionX, positionY, scale, extraData, width, height, imageUri, thumbUri, previewUri, frameCount, frameRate, licenseTier, sortOrder);
    }

    @NonNull
    public static Overlay createImage(long id,boolean l,boolean m, String name, String label, float positionX, float positionY, float scale, Uri imageUri, Uri thumb, Uri preview, PlanTier licenseTier, int sortOrder) {
        // Images have no frames, so extraData is null and width, height, frame count and frame
        // rate are zero.
        return new Overlay(id,l,m, MediaType.Imagem, name, label, positionX, positionY, scale, null, 0, 0, imageUri, thumb, preview, 0, 0, licenseTier, sortOrder);
    }

    @NonNull
    public static Overlay createGif(long id, boolean l, boolean m, String name, String label, float positionX, float positionY, float scale, Uri imageUri, Uri thumb, Uri preview, PlanTier licenseTier, int sortOrder) {
        return new Overlay(id,l,m, MediaType.Gif, name, label, positionX, positionY, scale, null, 0, 0, imageUri, thumb, preview, 0, 0, licenseTier, sortOrder);
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else {
            // super.equals is the Object identity check; otherwise two overlays are equal when
            // their ids match, whatever their other fields hold.
            return super.equals(o) || (id == ((Overlay) o).id);
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, consistent with id-based equality. For example, id
        // 0x100000005 XORed with its high word 1 gives 0x100000004, which truncates to hash 4.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ZIP_MAIN resolves to overlayFrames/<name>. MAIN, PREVIEW and THUMB resolve to
     * overlayLib/<name>/main, /preview or /thumb. ROOT falls to the default branch and gives
     * overlayLib/<name>. For example, name fire with THUMB yields overlayLib/fire/thumb.
     */
    public static File resolveFile(Context context, String name, FileKind kind) {
        File overlaydir;
        if (kind == FileKind.ZIP_MAIN) {
            overlaydir = VideoFileUtils.getOrCreateDir(context, "overlayFrames");
            overlaydir = new File(overlaydir, name);
        } else {
            String subpasta = switch (kind) {
                case MAIN -> "/main";
                case PREVIEW -> "/preview";
                case THUMB -> "/thumb";

                default -> "";
            };
            if (!subpasta.equals(""))
                overlaydir = new File(new File(VideoFileUtils.getOrCreateDir(context, "overlayLib"), name), subpasta);
            else
                overlaydir = new File(VideoFileUtils.getOrCreateDir(context, "overlayLib"), name);
        }

        // Creates the whole directory chain so callers can write into the returned path straight
        // away.
        if(!overlaydir.exists()){
            overlaydir.mkdirs();
        }
        return overlaydir;
    }

    /**
     * Uses this overlay's name, so overlays that share a name share directories.
     */
    public File getFile(Context context, FileKind kind) {
        return resolveFile(context, this.name, kind);
    }

    @Override
    public String toString() {
        return "Overlay " + id + " - " + name + ": " + label + " ETipo: " + type.name() + " IMG: " + imageUri.getPath();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type.value);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeFloat(positionX);
        dest.writeFloat(positionY);
        dest.writeString(extraData);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(scale);
        // The reader parses this slot unconditionally, while each of the next two slots may carry
        // null.
        dest.writeString(imageUri.toString());
        dest.writeString((thumbUri != null) ? thumbUri.toString() : null);
        dest.writeString((previewUri != null) ? previewUri.toString() : null);
        dest.writeInt(frameCount);
        dest.writeInt(frameRate);
        dest.writeInt(licenseTier.level);
        dest.writeInt(sortOrder);

        dest.writeInt(this.locked ? 1 : 0);
        dest.writeInt(this.muted ? 1 : 0);

    }
    public enum MediaType {
        Video(0), Imagem(1), Gif(2),
        UNKNOWN(-1);

        public int value;

        MediaType(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in order; for example, 2 gives Gif and 7 gives UNKNOWN.
         */
        public static MediaType fromValue(int value) {
            MediaType[] types = values();
            for (MediaType type : types) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public enum FileKind {
        /**
         * ZIP_MAIN is the only kind stored under overlayFrames; the others share overlayLib.
         */
        ZIP_MAIN, MAIN, PREVIEW, THUMB, ROOT;
    }
}
