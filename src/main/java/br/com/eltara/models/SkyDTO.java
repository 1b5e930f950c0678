/*
 * Describes one sky entry stored in the Firestore "sky" collection: download links, video timing,
 * display name, plan level, version, an active flag and a notification expiry date. It moves
 * between components as a Parcelable and is written to storage through toMap, which uses the
 * FIELD_* constants as keys. Its code serves as the TooltipInterface code and also locates the
 * entry's local files through Sky.resolveFile. A few getters derive values instead of returning
 * the raw field, so toMap and the getters do not always agree.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.talranix.eltara.core.beans.Sky;

import app.model2.PlanTier;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
@Keep
public class SkyDTO implements Parcelable, TooltipInterface {

    public static final String COLLECTION_PATH = "sky";
    public static final String FIELD_ID = "id";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_LINK_MAIN = "linkMain";
    public static final String FIELD_LINK_PREVIEW = "linkPreview";
    public static final String FIELD_LINK_THUMB = "linkThumb";
    public static final String FIELD_VIDEO_TIME = "videoTime";
    public static final String FIELD_VIDEO_FPS = "videoFPS";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_PLAN = "plan";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_ACTIVE = "active";
    public static final String FIELD_NOTIFICATION_EXPIRATION_DATE = "notificationExpirationDate";

    private String id;
    private String code;
    private String linkMain;
    private String linkPreview;
    private String linkThumb;
    private int videoTime;
    private int videoFPS;
    private String name;
    private Date notificationExpirationDate;
    private int plan;
    private int version;
    /**
     * Entries start inactive unless a constructor, setter or stored value says otherwise.
     */
    private boolean active = false;

    /**
     * Reads fields in the order writeToParcel writes them. active arrives as text and becomes true
     * only for "true" in any letter case. The expiry date may come back null.
     */
    public SkyDTO(Parcel in){
        code = in.readString();
        id = in.readString();
        linkPreview = in.readString();
        linkMain = in.readString();
        linkThumb = in.readString();
        videoTime = in.readInt();
        videoFPS = in.readInt();
        name = in.readString();
        plan = in.readInt();
        version = in.readInt();
        active = Boolean.parseBoolean(in.readString());
        notificationExpirationDate = (Date) in.readSerializable();
    }

    public SkyDTO(){

    }

    /**
     * videoTime, videoFPS and plan are boxed Integers unboxed on assignment, so passing null for
     * any of them throws NullPointerException.
     */
    public SkyDTO(String code, String id, String linkPreview, String linkMain, String linkThumb, Integer videoTime, Integer videoFPS, String name, Integer plan,
                  int version, Date notificationExpirationDate, boolean active) {
        this.code = code;
        this.id = id;
        this.linkPreview = linkPreview;
        this.linkMain = linkMain;
        this.linkThumb = linkThumb;
        this.videoTime = videoTime;
        this.videoFPS = videoFPS;
        this.name = name;
        this.plan = plan;
        this.version = version;
        this.active = active;
        this.notificationExpirationDate = notificationExpirationDate;
    }

    @Override
    public String getCode() {
        return code;
    }

    public String getId() {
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

    /**
     * Appends " (INATIVE)" when the entry is not active, so a name "Aurora" on an inactive entry
     * reads "Aurora (INATIVE)"; toMap and toString use the raw name.
     */
    public String getName() {
        return name + (!active ? " (INATIVE)" : "");
    }

    @Override
    public Date getNotificationExpirationDate() {
        return notificationExpirationDate;
    }

    public int getPlan() {
        return plan;
    }

    /**
     * Converts the stored integer level through PlanTier.fromLevel; setPlanEnum does the reverse
     * by storing the tier's level.
     */
    public PlanTier getPlanEnum(){
        return PlanTier.fromLevel(plan);
    }

    /**
     * The result depends only on the context, this entry's code and the location handed to
     * Sky.resolveFile.
     */
    public File getPrivateFolder(Context ctx, Sky.SkyLocation skyLocation){
        return Sky.resolveFile(ctx, getCode(), skyLocation);
    }

    public int getVersion() {
        return version;
    }

    // An unset frame rate falls back to 20 fps.
    public int getVideoFPS() {
        return videoFPS == 0 ? 20 : videoFPS;
    }

    public int getVideoTime() {
        return videoTime;
    }

    /**
     * True only when linkMain has at least one non-whitespace character: null, "" and "   " all
     * give false.
     */
    public boolean hasZip(){
        return linkMain != null && !linkMain.trim().isEmpty();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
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

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationExpirationDate(Date notificationExpirationDate) {
        this.notificationExpirationDate = notificationExpirationDate;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    /**
     * A null tier throws NullPointerException when its level is read.
     */
    public void setPlanEnum(PlanTier plan){
        this.plan = plan.level;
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
     * Every key is always present, with null for unset strings and the date. Values are raw
     * fields, so a videoFPS of 0 is stored as 0 rather than the 20 that getVideoFPS reports, and
     * the name has no inactive suffix.
     */
    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<>();

        map.put(FIELD_ID, id);
        map.put(FIELD_CODE, code);
        map.put(FIELD_LINK_MAIN, linkMain);
        map.put(FIELD_LINK_PREVIEW, linkPreview);
        map.put(FIELD_LINK_THUMB, linkThumb);
        map.put(FIELD_VIDEO_TIME, videoTime);
        map.put(FIELD_VIDEO_FPS, videoFPS);
        map.put(FIELD_NAME, name);
        map.put(FIELD_PLAN, plan);
        map.put(FIELD_VERSION, version);
        map.put(FIELD_ACTIVE, active);
        // The date is stored as a plain java.util.Date, not wrapped in a Timestamp as PurchaseDTO
        // and TutorialDTO do.
        map.put(FIELD_NOTIFICATION_EXPIRATION_DATE, notificationExpirationDate);

        return map;
    }

    @Override
    public String toString() {
        return " Id:" + id + " Code:" + code + " Name:" + name + " Plano:" + plan + " Expiration:" + notificationExpirationDate + " Active:" + active;
    }

    public static final Creator<SkyDTO> CREATOR = new Creator() {
        public SkyDTO createFromParcel(Parcel in) {
            return new SkyDTO(in);
        }

        public SkyDTO[] newArray(int size) {
            return new SkyDTO[size];
        }
    };

    /**
     * Field order here must match the Parcel constructor exactly; the boolean goes as the string
     * "true" or "false" and is parsed back there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(id);
        dest.writeString(linkPreview);
        dest.writeString(linkMain);
        dest.writeString(linkThumb);
        dest.writeInt(videoTime);
        dest.writeInt(videoFPS);
        dest.writeString(name);
        dest.writeInt(plan);
        dest.writeInt(version);
        dest.writeString(String.valueOf(active));
        // notificationExpirationDate may be null; it travels as a serializable value.
        dest.writeSerializable(notificationExpirationDate);
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    public int describeContents() {
        return 0;
    }
}
