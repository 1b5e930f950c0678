/*
 * Receives the results of FirestoreAdapter: the full document list and model class after each
 * snapshot, or the exception when the query fails.
 */
package app.ui.gallery;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

public interface FirestoreListener {
    void onDocumentsLoaded(List<DocumentSnapshot> arrayList, Class modelClass);
    void onError(Exception e);
}
