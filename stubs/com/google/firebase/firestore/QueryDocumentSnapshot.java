// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (Cloud Firestore stand-in, see FirebaseFirestore):
// a document of a query result, which always exists.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, @NonNull Map<String, Object> data) {
        super(reference, data);
    }

    @NonNull
    @Override
    public <T> T toObject(@NonNull Class<T> valueType) {
        return super.toObject(valueType);
    }
}
