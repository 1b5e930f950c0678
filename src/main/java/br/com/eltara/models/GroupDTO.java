/*
 * Read-only data object for a group record, with getters only. The public no-argument constructor
 * lets Firestore create instances, @IgnoreExtraProperties drops stored properties that have no
 * matching field, and @Keep keeps the class through code shrinking.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import androidx.annotation.Keep;

import java.util.Date;

/**
 * A folder of the Firestore collection "group" (audios, stickers, skies by its type).
 */
@IgnoreExtraProperties
@Keep
public class GroupDTO implements TooltipInterface {

    private String code;
    private String name;
    private String thumb;
    /**
     * Stays false unless a value is filled in.
     */
    private boolean active = false;
    private Date notificationExpirationDate;
    private int notificationAmount;

    /**
     * Firestore's object mapping needs a no-argument constructor to create the instance before
     * filling it.
     */
    public GroupDTO(){

    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isActive() {
        return active;
    }

    public Date getNotificationExpirationDate() {
        return notificationExpirationDate;
    }

    public int getNotificationAmount() {
        return notificationAmount;
    }
}
