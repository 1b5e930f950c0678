/*
 * Holds the settings of one text sticker (text, colors, font, size and alignment) together with a
 * separate label that serves as the sticker's StickerContent text, and reports its type as TEXT.
 * Identity rests on a random UUID made per instance, so equals and hashCode ignore content.
 * writeToParcel and the Parcel constructor move the same seven values in the same order. The UUID
 * and the bitmap are not among them, so an unparceled copy gets a fresh UUID and no bitmap, and is
 * not equal to the object it came from.
 */
package br.com.eltara.configs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sticker.model.Sticker;
import app.sticker.model.StickerContent;

import java.util.UUID;

public class TextStickerConfig extends Sticker implements StickerContent, Parcelable {

    /**
     * Assigned by the field initializer in both constructors, so every instance, including one
     * read from a Parcel, gets its own value.
     */
    public final	String		identifierId2		= UUID.randomUUID().toString();

    /**
     * Read and written only through getText and setText; text2 is a separate field that those
     * methods never touch.
     */
    public			String		label;

    public			String		text2;
    public			String		color;
    public			String		backgroundColor;
    public			String		font;
    public			int			size2;
    public			int			align;

    public TextStickerConfig(String text2, int align, String font, String color, String backgroundColor, int size2) {
        super(0F, 0F);
        this.text2 = text2;
        this.color = color;
        this.font = font;
        this.size2 = size2;
        this.backgroundColor = backgroundColor;
        this.align = align;
    }

    @Nullable
    public Bitmap				bitmap;

    @Override
    public boolean equals(@Nullable Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        TextStickerConfig that = (TextStickerConfig) o;

        // Two configs with identical text and styling but different UUIDs are unequal.
        return identifierId2.equals(that.identifierId2);
    }

    @Override
    public @NonNull StickerType getType() {
        return StickerType.TEXT;
    }

    @Override
    public int hashCode() {
        return identifierId2.hashCode();
    }

    @Override
    public String getText() {
        return label;
    }

    @NonNull
    @Override
    public String toString() {
        return "TextStickerConfig{" +
                "text='" + text2 + '\'' +
                ", font=" + font +
                ", color=" + color +
                ", backgroundColor=" + backgroundColor +
                ", align=" + align +
                ", size=" + size2 +
                ", identifierId='" + identifierId2 + '\'' +
                '}';
    }

    @Override
    public void setText(String text) {
        label = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor; a new field has to be
        // added at the same position in both.
        dest.writeString(this.text2);
        dest.writeString(this.color);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.font);
        dest.writeInt(this.align);
        dest.writeInt(this.size2);
        dest.writeString(this.label);
    }

    public TextStickerConfig(Parcel in) {
        super(0F, 0F);
        this.text2 = in.readString();
        this.color = in.readString();
        this.backgroundColor = in.readString();
        this.font = in.readString();
        this.align = in.readInt();
        this.size2 = in.readInt();
        this.label = in.readString();
    }

    public static final Parcelable.Creator<TextStickerConfig> CREATOR = new Parcelable.Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(Parcel source) {
            return new TextStickerConfig(source);
        }

        @Override
        public TextStickerConfig[] newArray(int size) {
            return new TextStickerConfig[size];
        }
    };
}
