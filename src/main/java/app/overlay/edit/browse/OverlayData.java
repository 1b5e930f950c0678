/*
 * Plain serializable holder for one list query. create sets the default sort for each source, and
 * the has* methods tell whether a group or tag filter applies.
 */
package app.overlay.edit.browse;

import android.text.TextUtils;

import com.google.firebase.firestore.Query;

import java.io.Serializable;

/**
 * The filter and order of an overlay list: group code, tag or overlay code to show, the field and
 * direction to sort by, and the device-list flags (favourites, unused, used in this project, used
 * in other projects) that OverlayDao.queryOverlays takes. Kept in the fragment's saved state.
 */
public class OverlayData implements Serializable {
    public String code;
    public String tag;
    public String overlayCode;
    public String orderField;
    /**
     * Query.Direction is an enum, so the object stays serializable.
     */
    public Query.Direction sortOrder;
    /**
     * By default, favourites, unused overlays and this project's overlays are shown, and those
     * used by other projects are hidden.
     */
    public boolean showFavorites = true;
    public boolean showUnused = true;
    public boolean showFromProject = true;
    public boolean showFromOthers = false;

    /**
     * No group, tag or overlay chosen, ascending; device lists sort by id_overlay, store lists by
     * plan.
     */
    public static OverlayData create(boolean fromDevice) {
        OverlayData data = new OverlayData();
        data.orderField = fromDevice ? "id_overlay" : "plan";
        data.sortOrder = Query.Direction.ASCENDING;
        return data;
    }

    public boolean hasGroupFilter() {
        return !TextUtils.isEmpty(code);
    }

    public boolean hasTagFilter() {
        return !TextUtils.isEmpty(tag);
    }

    /**
     * overlayCode does not count as a filter here, and null and empty strings both mean no filter.
     */
    public boolean hasFilter() {
        return hasGroupFilter() || hasTagFilter();
    }
}
