/*
 * On a successful fetch, maps the Firestore document snapshot onto a ProjetoDTO through
 * Firestore's object mapping; an unsuccessful task is ignored.
 */
package app.firebase;

import androidx.annotation.NonNull;

import br.com.eltara.models.ProjetoDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

public class ProjectDtoListener implements OnCompleteListener<DocumentSnapshot> {

    public ProjectDtoListener(FirebaseInit firebaseInit) {
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot doc = task.getResult();
            ProjetoDTO dto = doc.toObject(ProjetoDTO.class);
        }
    }
}
