/*
 * Describes one labelled segment of a parent project, with a mask image URI and a bounding
 * rectangle, and carries it through a Parcel in a fixed field order.
 */
package com.talranix.eltara.core.beans;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SegmentacaoProjeto implements IBean {
    public long id;
    public long parentId;

    public SegmentacaoProjeto(long id, long parentId, String label, Uri maskUri, Rect bounds) {
        this.id = id;
        this.maskUri = maskUri;
        this.bounds = bounds;
        this.parentId = parentId;
        this.label = label;
    }

    /**
     * Scales the rectangle in place, so every holder of the same Rect sees the change. Each int
     * side is multiplied as a float and truncated toward zero; for example, right 101 at scale 0.5
     * becomes 50.
     */
    public void scaleBounds(float scale) {
        this.bounds.left *= scale;
        this.bounds.top *= scale;
        this.bounds.right *= scale;
        this.bounds.bottom *= scale;
    }

    public String label;
    public Uri maskUri;
    public Rect bounds;

    @Override
    public String toString() {
        return "SegmentacaoProjeto " + id + ": " + label;
    }

    // IBean interface

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.parentId);
        // A null mask is written as a null string, and the Parcel constructor turns that back into
        // null.
        dest.writeString(this.maskUri == null ? null : maskUri.toString());
        dest.writeString(this.label);
        dest.writeParcelable(this.bounds, flags);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the same order as writeToParcel.
     */
    public SegmentacaoProjeto(Parcel in) {
        this.id = in.readLong();
        this.parentId = in.readLong();
        String tmp = in.readString();
        this.maskUri = tmp != null ? Uri.parse(tmp) : null;
        this.label = in.readString();
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SegmentacaoProjeto createFromParcel(Parcel source) {
            return new SegmentacaoProjeto(source);
        }

        public SegmentacaoProjeto[] newArray(int size) {
            return new SegmentacaoProjeto[size];
        }
    };
}
