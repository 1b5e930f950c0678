package app.firebase;

import com.google.firebase.firestore.FirebaseFirestore;

import d.e.e.g0.s;

public class FirebaseInit {

    public static FirebaseInit instance;

    public FirebaseInit() {
        super();
        s.a().c();
        FirebaseFirestore.c();
    }

    /**
     * Marker interface; GalleryLoadListener requires it to be a GaleriaActivity.
     */
    public interface Handler2 {
    }
}
