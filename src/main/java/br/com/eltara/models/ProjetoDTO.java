/*
 * Holds a user's project settings in public fields: description, image, uri and mask paths,
 * resolution, duration, crop rectangle and type, an audio code with trim points, the owner uid and
 * a parallax mode. Three setters accept inputs named or typed differently from the fields they
 * fill. writeToParcel and the Parcel constructor carry all seventeen fields in one shared order.
 */
package br.com.eltara.models;

import android.os.Parcel;
import android.os.Parcelable;

import parallax.layout.ProjectMode;

public class ProjetoDTO implements Parcelable {

    public int projectId;

    public String description;

    public String image;

    public String uri;

    public String mask;

    public int resolution;

    public int duration;

    public int cropLeft;

    public int cropTop;

    public int cropRight;

    public int cropBottom;

    public int cropType;

    public String audioCode;

    public int trimAudioStart;

    public int trimAudioEnd;

    public String userUid;

    /**
     * Starts as ProjectMode.None, so a project never given an effect still has a non-null mode for
     * toString and parcelling.
     */
    public ProjectMode parallaxEffect = ProjectMode.None;

    public ProjetoDTO() { }

    /**
     * The uploaded copy (SaveProjectListener) stores the id, the description and the parallax
     * effect's code under these names; Firestore reads them back through these setters.
     */
    public void setId(int id) {
        this.projectId = id;
    }

    public void setDescricao(String descricao) {
        this.description = descricao;
    }

    /**
     * Receives the stored integer code and converts it with ProjectMode.fromCode, and toString
     * prints the code back through parallaxEffect.code.
     */
    public void setParallaxEffect(int code) {
        this.parallaxEffect = ProjectMode.fromCode(code);
    }

    @Override
    public String toString() {
        return "ProjetoDTO{" +
                ", id='" + projectId + '\'' +
                ", descricao='" + description + '\'' +
                ", imagem='" + image + '\'' +
                ", uri='" + uri + '\'' +
                ", mascara='" + mask + '\'' +
                ", resolucao='" + resolution + '\'' +
                ", tempo='" + duration + '\'' +
                ", cropLeft='" + cropLeft + '\'' +
                ", cropTop='" + cropTop + '\'' +
                ", cropRight='" + cropRight + '\'' +
                ", cropBottom='" + cropBottom + '\'' +
                ", cropType='" + cropType + '\'' +
                ", codeAudio='" + audioCode + '\'' +
                ", trimAudioInit='" + trimAudioStart + '\'' +
                ", trimAudioFim='" + trimAudioEnd + '\'' +
                ", userUid='" + userUid + '\'' +
                ", parallaxEffect='" + parallaxEffect.code + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes seventeen values in a fixed order that the Parcel constructor reads back in the
        // same order, with the mode going last as a serialized object.
        out.writeInt(projectId);
        out.writeString(description);
        out.writeString(image);
        out.writeString(uri);
        out.writeString(mask);
        out.writeInt(resolution);
        out.writeInt(duration);
        out.writeInt(cropLeft);
        out.writeInt(cropTop);
        out.writeInt(cropRight);
        out.writeInt(cropBottom);
        out.writeInt(cropType);
        out.writeString(audioCode);
        out.writeInt(trimAudioStart);
        out.writeInt(trimAudioEnd);
        out.writeString(userUid);
        // The mode goes through Java serialization rather than as its int code, so
        // readSerializable returns it to be cast back to ProjectMode.
        out.writeSerializable(parallaxEffect);
    }

    // just to receive the parcelable
    public static final Parcelable.Creator<ProjetoDTO> CREATOR
            = new Parcelable.Creator<ProjetoDTO>() {
        public ProjetoDTO createFromParcel(Parcel in) {
            return new ProjetoDTO(in);
        }

        public ProjetoDTO[] newArray(int size) {
            return new ProjetoDTO[size];
        }
    };

    /**
     * Reads in writeToParcel's order: id, four strings, seven ints, audio code, two trim ints,
     * uid, then mode. For example, reading cropTop before cropLeft would swap the two values.
     */
    public ProjetoDTO(Parcel in) {
        this.projectId = in.readInt();
        this.description = in.readString();
        this.image = in.readString();
        this.uri = in.readString();
        this.mask = in.readString();
        this.resolution = in.readInt();
        this.duration = in.readInt();
        this.cropLeft = in.readInt();
        this.cropTop = in.readInt();
        this.cropRight = in.readInt();
        this.cropBottom = in.readInt();
        this.cropType = in.readInt();
        this.audioCode = in.readString();
        this.trimAudioStart = in.readInt();
        this.trimAudioEnd = in.readInt();
        this.userUid = in.readString();
        this.parallaxEffect = (ProjectMode) in.readSerializable();
    }
}
