// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore stand-in, see FirebaseFirestore).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Lacks the metadata and the typed getters, such as getString, getLong and getTimestamp, of
 * Firebase's DocumentSnapshot.
 */
public class DocumentSnapshot {

    final DocumentReference reference;
    /** The document's fields, or null when it does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Values.copy(data);
    }

    @Nullable
    public Object get(@NonNull String field) {
        if (data == null) {
            return null;
        }
        Object v = Values.getPath(data, field);
        return v == Values.Missing.INSTANCE ? null : Values.copy(v);
    }

    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : Values.decodeBean((Map<String, Object>) Values.copy(data), valueType);
    }
}
