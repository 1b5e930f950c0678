// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore stand-in, see FirebaseFirestore).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    @NonNull
    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return collectionPath;
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        String path = collectionPath + "/" + FirebaseFirestore.trim(documentPath);
        FirebaseFirestore.checkPath(path, false);
        return new DocumentReference(firestore, path);
    }

    @NonNull
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }
}
