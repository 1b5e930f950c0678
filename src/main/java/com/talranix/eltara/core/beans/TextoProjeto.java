/*
 * Describes a text item placed on a project frame: its position, rotation, size, opacity, string,
 * font details, color and duration. It can be built through the constructor or the create factory,
 * and it travels through a Parcel in one fixed field order.
 */
package com.talranix.eltara.core.beans;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class TextoProjeto implements IBean {
    public long id;

    /**
     * duration is not a parameter and stays 0 until it is set directly. rotationAngle is stored in
     * rotation.
     */
    public TextoProjeto(long id, long frameId, float x, float y, float rotationAngle, float width, float height, float opacity, String text, String fontName, long fontSize, String color, String fontFamily, Uri fontUri) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotation = rotationAngle;
        this.width = width;
        this.height = height;
        this.opacity = opacity;
        this.frameId = frameId;
        this.text = text;
        this.fontName = fontName;
        this.color = color;
        this.fontFamily = fontFamily;
        this.fontUri = fontUri;
        this.fontSize = fontSize;
    }

    /**
     * Static factory that passes every argument straight to the constructor in the same order.
     */
    public static TextoProjeto create(long id, long frameId, float x, float y, float rotationAngle, float width, float height, float opacity, String text, String fontName, long fontSize, String color, String fontFamily, Uri fontUri) {
        return new TextoProjeto(id, frameId, x, y, rotationAngle, width, height, opacity, text, fontName, fontSize, color, fontFamily, fontUri);
    }

    public long frameId;
    public float x, y, rotation, width, height, opacity;

    public String text;
    public String fontName;
    public String fontFamily;
    /**
     * The 17 default is overwritten by both constructors, since each sets fontSize.
     */
    public long fontSize = 17;
    public String color;
    public Uri fontUri;
    public long duration;

    public String toString() {
        return "TextoProjeto " + id + ": " + id + "TEXTO: " +text+ " x:"+ x + " y:"+y+ " Rot:"+ rotation + " Width:"+width + " Height" + height;
    }

    /**
     * Field order must match TextoProjeto(Parcel). A null fontUri is written as a null string.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.frameId);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.opacity);
        dest.writeString(this.text);
        dest.writeString(this.fontName);
        dest.writeString(this.color);
        dest.writeString(this.fontFamily);
        dest.writeString(this.fontUri == null ? null : fontUri.toString());
        dest.writeLong(this.fontSize);
        dest.writeLong(this.duration);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the same order as writeToParcel. A null string for the font URI becomes
     * a null fontUri.
     */
    public TextoProjeto(Parcel in) {
        this.id = in.readLong();
        this.frameId = in.readLong();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.rotation = in.readFloat();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.opacity = in.readFloat();
        this.text = in.readString();
        this.fontName = in.readString();
        this.color = in.readString();
        this.fontFamily = in.readString();
        String tmp = in.readString();
        this.fontUri = tmp != null ? Uri.parse(tmp) : null;
        this.fontSize = in.readLong();
        this.duration = in.readLong();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TextoProjeto createFromParcel(Parcel source) {
            return new TextoProjeto(source);
        }

        public TextoProjeto[] newArray(int size) {
            return new TextoProjeto[size];
        }
    };
}
