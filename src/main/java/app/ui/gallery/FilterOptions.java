/*
 * Holds the settings for a gallery query: user id, folder, keyword, a type defaulting to "plan"
 * and a sort direction defaulting to ascending. hasFilters counts only user id, folder and
 * keyword; type and order never make it true.
 */
package app.ui.gallery;

import com.google.firebase.firestore.Query;
import android.text.TextUtils;

public class FilterOptions {
        public String userId  = null;
        public String folder  = null;
        public String keyword = null;
        public String type    = "plan";
        public Query.Direction order = Query.Direction.ASCENDING;

        public boolean hasFilters() {
            // TextUtils.isEmpty treats null and "" alike, so a keyword of "" is no filter.
            return hasUserId()  || hasFolder() || !TextUtils.isEmpty(keyword);
        }

        public boolean hasFolder() {
            return !TextUtils.isEmpty(folder);
        }

        public boolean hasUserId() {
            return !TextUtils.isEmpty(userId);
        }
    }
