/*
 * Carries one named motion effect for an overlay, with its id, timestamp, intensity and speed. It
 * parcels these five fields in a fixed order that the Parcel constructor reads back the same way.
 */
package com.talranix.eltara.core.beans;

import android.os.Parcel;

public class OverlayMotionEffect implements IBean {

    public static final Creator CREATOR = new Creator() {
        @Override
        public OverlayMotionEffect createFromParcel(Parcel in) {
            return new OverlayMotionEffect(in);
        }

        @Override
        public OverlayMotionEffect[] newArray(int size) {
            return new OverlayMotionEffect[size];
        }
    };
    public String name;
    public long id;
    public long timestamp;
    public int intensity;
    public int speed;

    public OverlayMotionEffect(long id, long timestamp, String name, int intensity, int speed) {
        this.id = id;
        this.timestamp = timestamp;
        this.name = name;
        this.intensity = intensity;
        this.speed = speed;
    }


    /**
     * Reads id, timestamp, name, intensity and speed in the order writeToParcel writes them;
     * changing only one side corrupts every later field.
     */
    public OverlayMotionEffect(Parcel in) {
        id = in.readLong();
        timestamp = in.readLong();
        name = in.readString();
        intensity = in.readInt();
        speed = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else {
            // Equality is by name only, so two effects with different ids, intensities or speeds
            // but the same name count as equal, including in list lookups such as contains.
            return super.equals(o) || (name.equals(((OverlayMotionEffect) o).name));
        }
    }

    @Override
    public String toString() {
        return "OverlayMotion " + id + " - " + name + " intensity: " + intensity+" speed: "+speed;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeString(name);
        dest.writeInt(intensity);
        dest.writeInt(speed);
    }
}
