/*
 * Places an Overlay on a project timeline with a start time, position, rotation, size, depth,
 * optional image and mask URIs, and zoom and motion settings. The Parcel constructor and
 * writeToParcel share one field order, which includes the nested Overlay and an unused string
 * slot. getZoomFactor, isAnimated and hasMask feed hasEffects, which reports whether any mask,
 * enlargement, motion or animation setting is active.
 */
package com.talranix.eltara.core.beans;

import android.net.Uri;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayProjeto implements IBean {
    public static final Creator CREATOR = new Creator() {
        @Override
        public OverlayProjeto createFromParcel(Parcel in) {
            return new OverlayProjeto(in);
        }

        @Override
        public OverlayProjeto[] newArray(int size) {
            return new OverlayProjeto[size];
        }
    };
    public Overlay overlay;
    public long startTime;
    public long id;
    public long sequence;
    public float x;
    public float y;
    public float rotation;
    public float width;
    public float height;
    public float depth;
    public Uri imageUri;
    public Uri maskUri;
    public float zoom = 1.0f, rotationSpeed = 1;
    public int effectType = 0, motionIntensity = 0, motionDuration = 0;
    /**
     * CopyOnWriteArrayList lets the list be iterated while another thread changes it. The list is
     * not written to the parcel, so it arrives empty after unparceling.
     */
    public List<OverlayMotionEffect> motionEffects = new CopyOnWriteArrayList<>();

    /**
     * The parameter altura is stored as depth.
     */
    public OverlayProjeto(long id, long startTime, float x, float y, float rotation, float width, float height, float altura, Overlay overlay) {
        this.id = id;
        this.overlay = overlay;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.depth = altura;
        this.startTime = startTime;
    }

    public OverlayProjeto(Parcel in) {
        id = in.readLong();
        // The nested overlay is parceled in place, so its own field order is part of this layout.
        overlay = in.readParcelable(Overlay.class.getClassLoader());
        startTime = in.readLong();
        x = in.readFloat();
        y = in.readFloat();
        rotation = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        depth = in.readFloat();
        String mUri = in.readString();
        imageUri = mUri != null ? Uri.parse(mUri) : null;
        String mask = in.readString();
        maskUri = mask != null ? Uri.parse(mask) : null;
        // string slot that is read and ignored
        in.readString();
        this.zoom = in.readFloat();
        this.effectType = in.readInt();
        this.rotationSpeed = in.readFloat();
        this.motionIntensity = in.readInt();
        this.motionDuration = in.readInt();
        sequence = in.readLong();
    }

    public static OverlayProjeto create(long id, Overlay overlay, long startTime, float x, float y, float rotation, float width, float height, float depth) {
        return new OverlayProjeto(id, startTime, x, y, rotation, width, height, depth, overlay);
    }

    /**
     * Maps zoom to a scale around a neutral value of 4; the distance from 4 is truncated to whole
     * steps before dividing by 4. Zoom 6 gives 1 + 0.5*2 = 2.0, zoom 2 gives 1 - 0.5*0.85 = 0.575,
     * and zoom 4.9 truncates to 0 and gives 1.0.
     */
    public float getZoomFactor() {
        float delta = zoom - 4f;
        float fator = 1.0f;
        float sc = (int) Math.abs(delta) / 4f;
        if (delta > 0)
            fator = 1.0f + sc * 2;
        else if (delta < 0)
            fator = 1.0f - sc * 0.85f;
        return fator;
    }

    public boolean isAnimated() {
        // Needs both a nonzero effect type and a positive rotation speed.
        return effectType != 0 && rotationSpeed > 0;
    }

    public boolean hasEffects() {
        // The zoom test counts only enlargement, which after truncation means a zoom of at least
        // 5. A nonzero motion intensity or duration counts on its own.
        return hasMask() || getZoomFactor() > 1.0f || !motionEffects.isEmpty() || (motionIntensity != 0 || motionDuration != 0) || isAnimated();
    }

    public boolean hasMask() {
        // A blank or whitespace-only mask string counts as no mask.
        return maskUri != null && !maskUri.toString().trim().isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "OverlayProjeto " + id + ": " + overlay + " x:" + x + " y:" + y + " Rot:" + rotation + " Width:" + width + " Height" + height;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeParcelable(overlay, flags);
        dest.writeLong(startTime);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(rotation);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(depth);
        dest.writeString((imageUri != null) ? imageUri.toString() : null);
        dest.writeString((maskUri != null) ? maskUri.toString() : null);
        // This placeholder fills the slot the constructor reads and ignores, so the later fields
        // stay aligned.
        dest.writeString(null);
        dest.writeFloat(zoom);
        dest.writeInt(effectType);
        dest.writeFloat(rotationSpeed);
        dest.writeInt(motionIntensity);
        dest.writeInt(motionDuration);
        dest.writeLong(sequence);

    }
}
