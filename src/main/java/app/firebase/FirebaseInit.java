/*
 * Touches the Firebase Storage root reference and the Firestore instance on construction, and
 * declares an empty GalleryHost marker interface.
 */
package app.firebase;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

public class FirebaseInit {

    public static FirebaseInit instance;

    public FirebaseInit() {
        super();
        FirebaseStorage.getInstance().getReference();
        FirebaseFirestore.getInstance();
    }

    public interface GalleryHost {
    }
}
