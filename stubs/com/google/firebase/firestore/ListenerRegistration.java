// Stand-in for com.google.firebase.firestore.ListenerRegistration (Cloud Firestore stand-in, see FirebaseFirestore).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
