package app.ui.gallery;

import android.text.TextUtils;

/**
 * type and order always carry defaults, so hasFilters ignores them. Null and empty strings both
 * count as unset.
 */
public class FilterOptions {
        public String userId  = null;
        public String folder  = null;
        public String keyword = null;
        public String type    = "plan";
        public d.e.e.u.w.a_2 order = d.e.e.u.w.a_2.ASCENDING;

        public boolean hasFilters() {
            return hasUserId()  || hasFolder() || !TextUtils.isEmpty(keyword);
        }

        public boolean hasFolder() {
            return !TextUtils.isEmpty(folder);
        }

        public boolean hasUserId() {
            return !TextUtils.isEmpty(userId);
        }
    }
