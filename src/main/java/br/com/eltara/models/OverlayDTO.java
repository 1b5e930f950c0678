/*
 * Describes one overlay, a video, image or GIF layer identified by a code, in the shape Firestore
 * maps onto a bean. It holds the media links, frame data, plan tier, chroma-key settings, tags,
 * groups and an activity flag. The int fields overlayType and plan double as enums through
 * Overlay.MediaType and PlanTier, and an Overlay plus a PlanTier can be turned into a new
 * instance. toMap produces the full field map, while writeToParcel and the Parcel constructor move
 * every field between Android components in one fixed order that both sides must share.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.talranix.eltara.core.beans.Overlay;

import app.model2.PlanTier;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
@Keep
public class OverlayDTO implements Parcelable, TooltipInterface {

    public static final String COLLECTION_PATH = "overlay";

    /**
     * These are the stored field names, and each matches a key that toMap writes.
     */
    public static final String FIELD_TYPE = "overlayType";
    public static final String FIELD_PLAN = "plan";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_VIDEO_TIME = "videoTime";
    public static final String FIELD_VIDEO_FPS = "videoFPS";
    public static final String FIELD_TAG = "tags";
    public static final String FIELD_ACTIVE = "active";
    public static final String FIELD_POPULARITY = "popularityOrder";
    public static final String FIELD_CREATION = "creation";
    public static final String FIELD_GROUPS = "groups";

    /**
     * Each sort key is the same string as FIELD_NAME, FIELD_CREATION or FIELD_POPULARITY
     * respectively.
     */
    public static final String SORT_BY_AZ = "name";
    public static final String SORT_BY_NEWER = "creation";
    public static final String SORT_BY_POPULAR = "popularityOrder";

    private String code;

    private long id;

    private String linkPreview;

    private String linkMain;

    private String linkThumb;

    private int videoTime;

    private int videoFPS;

    private String name;

    private int plan;

    /**
     * These chroma-key defaults apply until set: key colour "000000", similarity and blend 0.5,
     * and maxAlpha 1.0. The Overlay-based constructor never changes them.
     */
    private String chromaKey = "000000";
    private float similarity = 0.5f;
    private float blend = 0.5f;
    private float maxAlpha = 1.0f;

    private Date notificationExpirationDate;

    /**
     * The lists start empty rather than null, but the setters, the Parcel constructor and the
     * field constructor can replace them with null.
     */
    private List<String> tags = new ArrayList<>();

    private Date creation;

    private List<String> groups = new ArrayList<>();

    /**
     * Type code read by isVideo (0), isImage (1) and isGIF (2); the default of 0 makes a fresh
     * instance a video.
     */
    private int overlayType = 0;

    private int version;

    private boolean active = false;

    private int popularityOrder;

    public OverlayDTO() {
    }

    public float getBlend() {
        return blend;
    }

    public String getChromaKey() {
        return chromaKey;
    }

    /**
     * getCode and getNotificationExpirationDate also serve TooltipInterface.
     */
    @Override
    public String getCode() {
        return code;
    }

    public Date getCreation() {
        return creation;
    }

    public List<String> getGroups() {
        return groups;
    }

    public long getId() {
        return id;
    }

    public String getLinkMain() {
        return linkMain;
    }

    public String getLinkPreview() {
        return linkPreview;
    }

    public String getLinkThumb() {
        return linkThumb;
    }

    public float getMaxAlpha() {
        return maxAlpha;
    }

    /**
     * Appends " (INATIVE)" when active is false, so the display name can differ from the stored
     * one, while toMap and writeToParcel use the raw field. For example, name "Rain" on an
     * inactive overlay gives "Rain (INATIVE)".
     */
    public String getName() {
        return this.name + (this.active ? "" : " (INATIVE)");
    }

    @Override
    public Date getNotificationExpirationDate() {
        return this.notificationExpirationDate;
    }

    public int getOverlayType() {
        return overlayType;
    }

    /**
     * Converts the stored int through Overlay.MediaType.fromValue, and setOverlayTypeEnum stores
     * the enum's value back.
     */
    public Overlay.MediaType getOverlayTypeEnum() {
        return Overlay.MediaType.fromValue(overlayType);
    }

    public int getPlan() {
        return plan;
    }

    /**
     * The plan works the same way: PlanTier.fromLevel reads it and setPlanEnum stores the tier's
     * level.
     */
    public PlanTier getPlanEnum() {
        return PlanTier.fromLevel(plan);
    }

    public int getPopularityOrder() {
        return popularityOrder;
    }

    /**
     * Delegates to Overlay.resolveFile keyed by this overlay's code, so the result depends only on
     * the context, the code and the kind.
     */
    public File getPrivateFolder(Context context, Overlay.FileKind kind) {
        return Overlay.resolveFile(context, getCode(), kind);
    }

    public float getSimilarity() {
        return similarity;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getVersion() {
        return version;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGIF() {
        return this.getOverlayType() == 2;
    }

    public boolean isImage() {
        return this.getOverlayType() == 1;
    }

    public boolean isVideo() {
        return this.getOverlayType() == 0;
    }

    /**
     * Takes a boxed Float so that a null value falls back to 0.5 instead of failing on unboxing.
     */
    public void setBlend(Float blend) {
        this.blend = (blend == null) ? 0.5f : blend;
    }

    public void setChromaKey(String chromaKey) {
        this.chromaKey = chromaKey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinkMain(String linkMain) {
        this.linkMain = linkMain;
    }

    public void setLinkPreview(String linkPreview) {
        this.linkPreview = linkPreview;
    }

    public void setLinkThumb(String linkThumb) {
        this.linkThumb = linkThumb;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationExpirationDate(Date notificationExpirationDate) {
        this.notificationExpirationDate = notificationExpirationDate;
    }

    public void setOverlayType(int overlayType) {
        this.overlayType = overlayType;
    }

    public void setOverlayTypeEnum(Overlay.MediaType overlayType) {
        this.overlayType = overlayType.value;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    public void setPlanEnum(PlanTier plan) {
        this.plan = plan.level;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPopularityOrder(int popularityOrder) {
        this.popularityOrder = popularityOrder;
    }

    /**
     * Uses the same null-to-0.5 fallback as setBlend.
     */
    public void setSimilarity(Float similarity) {
        this.similarity = (similarity == null) ? 0.5f : similarity;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    /**
     * Puts all 21 fields under their stored names, null dates and lists included. The name goes in
     * raw, without getName's suffix, and Firestore stores the Date values as timestamps.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("code", this.code);
        result.put(FIELD_GROUPS, this.groups);
        result.put("linkMain", this.linkMain);
        result.put("linkPreview", this.linkPreview);
        result.put("linkThumb", this.linkThumb);
        result.put("videoTime", this.videoTime);
        result.put("videoFPS", this.videoFPS);
        result.put(FIELD_NAME, this.name);
        result.put("overlayType", this.overlayType);
        result.put("plan", this.plan);
        result.put("chromaKey", this.chromaKey);
        result.put("similarity", this.similarity);
        result.put("blend", this.blend);
        result.put("maxAlpha", this.maxAlpha);
        result.put(FIELD_TAG, this.tags);
        result.put("version", this.version);
        result.put("id", this.id);
        result.put(FIELD_ACTIVE, this.active);
        result.put("notificationExpirationDate", this.notificationExpirationDate);
        result.put(FIELD_CREATION, this.creation);
        result.put(FIELD_POPULARITY, this.popularityOrder);
        return result;
    }

    @Override
    public String toString() {
        return  " Id:" + this.id +
                " Code:" + this.code +
                " Name:" + this.name +
                " Plano:" + this.plan +
                " Tipo:" + this.overlayType +
                " Active:" + this.active +
                " Expiration:" + this.notificationExpirationDate +
                " Creation:" + this.creation +
                " PopularityOrder:" + this.popularityOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Lists written with writeStringList come back through createStringArrayList as new
        // ArrayLists, or as null if the list was null.
        out.writeString(this.code);
        out.writeLong(this.id);
        out.writeStringList(this.groups);
        out.writeString(this.linkPreview);
        out.writeString(this.linkMain);
        out.writeString(this.linkThumb);
        out.writeInt(this.videoTime);
        out.writeInt(this.videoFPS);
        out.writeString(this.name);
        out.writeInt(this.plan);
        out.writeString(this.chromaKey);
        out.writeFloat(this.similarity);
        out.writeFloat(this.blend);
        out.writeFloat(this.maxAlpha);
        out.writeStringList(this.tags);
        out.writeInt(this.overlayType);
        out.writeInt(this.version);
        // The flag travels as the text "true" or "false", which the Parcel constructor turns back
        // with Boolean.valueOf.
        out.writeString(String.valueOf(this.active));
        // Both dates travel as serializable values, so a missing expiration or creation date
        // comes back as null.
        out.writeSerializable(this.notificationExpirationDate);
        out.writeSerializable(this.creation);
        out.writeInt(this.popularityOrder);
    }

    // just to receive the parcelable
    public static final Parcelable.Creator<OverlayDTO> CREATOR
            = new Parcelable.Creator<OverlayDTO>() {
        public OverlayDTO createFromParcel(Parcel in) {
            return new OverlayDTO(in);
        }

        public OverlayDTO[] newArray(int size) {
            return new OverlayDTO[size];
        }
    };

    /**
     * A parcelled zero timestamp comes back as a Date at the epoch; a missing date comes back as null.
     */
    public OverlayDTO(Parcel in) {
        // Fields are read in exactly writeToParcel's order: code, id, groups, three links, two
        // ints, name, plan, chroma key, three floats, tags, type, version, active, two dates,
        // popularity. A mismatch would shift every later value.
        this.code = in.readString();
        this.id = in.readLong();
        this.groups = in.createStringArrayList();
        this.linkPreview = in.readString();
        this.linkMain = in.readString();
        this.linkThumb = in.readString();
        this.videoTime = in.readInt();
        this.videoFPS = in.readInt();
        this.name = in.readString();
        this.plan = in.readInt();
        this.chromaKey = in.readString();
        this.similarity = in.readFloat();
        this.blend = in.readFloat();
        this.maxAlpha = in.readFloat();
        this.tags = in.createStringArrayList();
        this.overlayType = in.readInt();
        this.version = in.readInt();
        // Boolean.valueOf yields true only for "true" (ignoring case), so any other text reads as
        // inactive.
        this.active = Boolean.valueOf(in.readString());
        this.notificationExpirationDate = (Date) in.readSerializable();
        this.creation = (Date) in.readSerializable();
        this.popularityOrder = in.readInt();
    }

    /**
     * The boxed videoTime, videoFPS and plan are unboxed into int fields, so passing null for any
     * of them throws NullPointerException; the chroma-key settings keep their defaults.
     */
    public OverlayDTO(String code, long id, List<String> groups, String linkPreview, String linkMain
            , String linkThumb, Integer videoTime, Integer videoFPS, String name, Integer plan
            , List<String> tags, int overlayType, int version, boolean active
            , Date notificationExpirationDate, Date creation, int popularityOrder) {
        this.code = code;
        this.id = id;
        this.groups = groups;
        this.linkPreview = linkPreview;
        this.linkMain = linkMain;
        this.linkThumb = linkThumb;
        this.videoTime = videoTime;
        this.videoFPS = videoFPS;
        this.name = name;
        this.plan = plan;
        this.tags = tags;
        this.overlayType = overlayType;
        this.version = version;
        this.active = active;
        this.notificationExpirationDate = notificationExpirationDate;
        this.creation = creation;
        this.popularityOrder = popularityOrder;
    }

    /**
     * Builds an active overlay from an Overlay, with the plan taken from planTier's level. The
     * Overlay's name becomes the code, its label the name, frameCount the videoTime, frameRate the
     * videoFPS and sortOrder the version.
     */
    public OverlayDTO(Overlay overlay, PlanTier planTier) {
        this.code = overlay.name;
        this.id = overlay.id;
        // Each URI is turned into its string form, and a null URI leaves the link null; thumbUri
        // feeds linkPreview, previewUri feeds linkMain and imageUri feeds linkThumb.
        this.linkPreview = overlay.thumbUri == null ? null : overlay.thumbUri.toString();
        this.linkMain = overlay.previewUri == null ? null : overlay.previewUri.toString();
        this.linkThumb = overlay.imageUri == null ? null : overlay.imageUri.toString();
        this.videoTime = overlay.frameCount;
        this.videoFPS = overlay.frameRate;
        this.name = overlay.label;
        this.plan = planTier.level;
        this.overlayType = overlay.type.value;
        this.version = overlay.sortOrder;
        // Tags and groups stay as the empty lists, and both dates stay null.
        this.active = true;
    }
}
