package app.ui.gallery;

import java.util.List;

/**
 * Called by FirestoreAdapter after each applied event, or on an error.
 */
public interface FirestoreListener {
    void onDocumentsLoaded(List<d.e.e.u.k_2> arrayList, Class modelClass);
    void onError(Exception e);
}
