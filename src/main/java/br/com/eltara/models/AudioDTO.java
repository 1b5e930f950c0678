/*
 * Describes one audio item read from a Firestore collection and passed between Android components.
 * Firestore fills it through the no-argument constructor and setters, ignoring unknown document
 * fields. The Parcel constructor and writeToParcel copy the persisted fields in one fixed order,
 * and toMap produces a key-value form whose names match the FIELD_ constants. The isLocal and
 * outDated flags live only in memory: neither is parceled or mapped. equals and hashCode use the
 * same thirteen values, leaving out creation, popularityOrder, internal and outDated.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.model2.PlanTier;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@IgnoreExtraProperties
@Keep
public class AudioDTO implements Parcelable, TooltipInterface {

    /**
     * Each sort key is the same string as one FIELD_ constant; SORT_BY_AZ and FIELD_NAME, for
     * example, are both "name".
     */
    public static final String SORT_BY_AZ = "name";
    public static final String SORT_BY_POPULAR = "popularityOrder";
    public static final String SORT_BY_PLAN = "plan";
    public static final String SORT_BY_NEWER = "creation";

    public static final String FIELD_NAME = "name";
    public static final String FIELD_CREATION = "creation";
    public static final String FIELD_POPULARITY = "popularityOrder";
    public static final String FIELD_GROUPS = "groups";
    public static final String FIELD_PLAN = "plan";
    public static final String FIELD_ACTIVE = "active";
    public static final String FIELD_TAG = "tags";

    public static final String COLLECTION_PATH = "audio";


    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the given size.
     */
    public static final Creator<AudioDTO> CREATOR = new Creator<AudioDTO>() {
        @Override
        public AudioDTO createFromParcel(Parcel source) {
            return new AudioDTO(source);
        }

        @Override
        public AudioDTO[] newArray(int size) {
            return new AudioDTO[size];
        }
    };
    private String code;
    /**
     * Starts as an empty list, but a setter or a Parcel that carried a null list can replace it
     * with null.
     */
    private List<String> groups = new ArrayList<>();
    private String linkMain;
    private String linkPreview;
    private String name;
    private String author;

    private int plan;
    private List<String> tags = new ArrayList<>();

    private int version;
    private int duration;
    /**
     * Fields absent from a Firestore document keep their defaults: false for the flags, zero for
     * the ints, and null for strings and dates.
     */
    private boolean active = false;
    private boolean internal = false;
    private Date notificationExpirationDate;
    private Date creation;

    private int popularityOrder;

    /**
     * Reads in exactly the order writeToParcel writes; if one side changes without the other,
     * every later value is read from the wrong position. isLocal and outDated are not read and
     * stay false.
     */
    public AudioDTO(Parcel source) {
        code = source.readString();
        groups = source.createStringArrayList();
        linkMain = source.readString();
        linkPreview = source.readString();
        name = source.readString();
        author = source.readString();
        plan = source.readInt();
        tags = source.createStringArrayList();
        version = source.readInt();
        duration = source.readInt();
        // active travels as the text "true" or "false"; Boolean.valueOf yields false for any other
        // string, including null.
        active = Boolean.valueOf(source.readString());
        // Dates are rebuilt from epoch milliseconds; Long.MIN_VALUE stands for a null date.
        long expiration = source.readLong();
        notificationExpirationDate = expiration != Long.MIN_VALUE ? new Date(expiration) : null;
        long created = source.readLong();
        creation = created != Long.MIN_VALUE ? new Date(created) : null;
        popularityOrder = source.readInt();
        // internal travels as an int, where only 1 means true.
        internal = source.readInt() == 1;
    }

    public AudioDTO() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal to an AudioDTO that holds the same
        // values.
        if (!(o instanceof AudioDTO)) return false;
        AudioDTO audioDTO = (AudioDTO) o;
        // Lists compare element by element in order, and Objects.equals treats two nulls as equal;
        // this set of values must stay identical to the one hashed in hashCode.
        return getPlan() == audioDTO.getPlan() &&
                getVersion() == audioDTO.getVersion() &&
                getDuration() == audioDTO.getDuration() &&
                isLocal() == audioDTO.isLocal() &&
                Objects.equals(getCode(), audioDTO.getCode()) &&
                Objects.equals(getGroups(), audioDTO.getGroups()) &&
                Objects.equals(getLinkMain(), audioDTO.getLinkMain()) &&
                Objects.equals(getLinkPreview(), audioDTO.getLinkPreview()) &&
                Objects.equals(getName(), audioDTO.getName()) &&
                Objects.equals(getAuthor(), audioDTO.getAuthor()) &&
                Objects.equals(getTags(), audioDTO.getTags()) &&
                Objects.equals(isActive(), audioDTO.isActive()) &&
                Objects.equals(getNotificationExpirationDate(), audioDTO.getNotificationExpirationDate());
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each value and accepts nulls; changing any hashed field after the
        // object is used as a HashSet element or HashMap key leaves it in the wrong bucket.
        return Objects.hash(getCode(), getGroups(), getLinkMain(), getLinkPreview(), getName(), getAuthor(), getPlan(), getTags(), getVersion(), getDuration(), isLocal(), isActive(), getNotificationExpirationDate());
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String getCode() {
        return code;
    }

    public Date getCreation() {
        return creation;
    }

    public int getDuration() {
        return duration;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getLinkMain() {
        return linkMain;
    }

    public String getLinkPreview() {
        return linkPreview;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public Date getNotificationExpirationDate() {
        return notificationExpirationDate;
    }

    public int getPlan() {
        return plan;
    }

    /**
     * Converts the stored int level with PlanTier.fromLevel on every call; the int remains the
     * form that is stored and parceled.
     */
    public PlanTier getPlanEnum() {
        return PlanTier.fromLevel(plan);
    }

    public int getPopularityOrder() {
        return popularityOrder;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getVersion() {
        return version;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInternal() {
        return internal;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isOutDated() {
        return this.outDated;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public void setLinkMain(String linkMain) {
        this.linkMain = linkMain;
    }

    public void setLinkPreview(String linkPreview) {
        this.linkPreview = linkPreview;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationExpirationDate(Date notificationExpirationDate) {
        this.notificationExpirationDate = notificationExpirationDate;
    }

    public void setOutDated(boolean outDated) {
        this.outDated = outDated;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    public void setPopularityOrder(int popularityOrder) {
        this.popularityOrder = popularityOrder;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Builds a new HashMap whose keys match the field names, but the lists and dates are the
     * instance's own objects, so later changes to them also show in the map. internal, isLocal and
     * outDated are left out.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("groups", groups);
        result.put("linkMain", linkMain);
        result.put("linkPreview", linkPreview);
        result.put("name", name);
        result.put("author", author);
        result.put("plan", plan);
        result.put("tags", tags);
        result.put("version", version);
        result.put("duration", duration);
        result.put("active", active);
        result.put("notificationExpirationDate", notificationExpirationDate);
        result.put("creation", creation);
        result.put("popularityOrder", popularityOrder);

        return result;
    }

    @Override
    public String toString() {
        return "AudioDTO{" +
                "code='" + code + '\'' +
                ", groups=" + groups +
                ", linkMain='" + linkMain + '\'' +
                ", linkPreview='" + linkPreview + '\'' +
                ", name='" + name + '\'' +
                ", author='" + author + '\'' +
                ", plan=" + plan +
                ", tags=" + tags +
                ", version=" + version +
                ", duration=" + duration +
                ", active=" + active +
                " Expiration:" + notificationExpirationDate +
                " Creation:" + creation +
                " PopularityOrder:" + popularityOrder +
                '}';
    }

    /**
     * In-memory flags with no Parcel or map entry; isLocal still takes part in equals and
     * hashCode, and outDated does not.
     */
    private boolean isLocal;
    private boolean outDated;


    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor; a
        // null list written with writeStringList is read back as null, not as an empty list.
        dest.writeString(this.code);
        dest.writeStringList(this.groups);
        dest.writeString(this.linkMain);
        dest.writeString(this.linkPreview);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeInt(this.plan);
        dest.writeStringList(this.tags);
        dest.writeInt(this.version);
        dest.writeInt(this.duration);
        dest.writeString(String.valueOf(this.active));
        // A null date is written as Long.MIN_VALUE and read back as null.
        dest.writeLong(notificationExpirationDate != null ? notificationExpirationDate.getTime() : Long.MIN_VALUE);
        dest.writeLong(creation != null ? creation.getTime() : Long.MIN_VALUE);
        dest.writeInt(popularityOrder);
        // internal goes last, so it is the final value the Parcel constructor reads.
        dest.writeInt(this.internal ? 1 : 0);
    }
}
