/*
 * Last step after an upload: when the download URL task completes, this writes the view holder's
 * ProjetoDTO into projects/<projectId> under the user's Firestore document, with uri set to that
 * URL. It then reads the same document back and hands the result to ProjectDtoListener along with
 * the shared FirebaseInit. If the URL task failed, nothing is written.
 */
package app.ui.gallery;

import com.google.firebase.firestore.DocumentReference;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.firebase.FirebaseInit;
import app.firebase.FirestoreRepository;
import app.firebase.ProjectDtoListener;

import br.com.eltara.models.ProjetoDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;

import java.util.HashMap;

/*
    * Update Project data on the database
    * */
public class SaveProjectListener implements
        OnCompleteListener<Uri> {
    /**
     * Gives access to the view holder, whose projetoDto is the record to save.
     */
    public final DownloadUrlListener downloadUrlListener;
    /**
     * The download URL task; its result is the Uri stored as the project's uri.
     */
    public final Task task;

    public SaveProjectListener(DownloadUrlListener downloadUrlListener, Task task) {
        this.downloadUrlListener = downloadUrlListener;
        this.task = task;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {
        // Creates the shared FirebaseInit on first use. ProjectDtoListener receives this
        // instance.
        if (FirebaseInit.instance == null) {
            FirebaseInit.instance = new FirebaseInit();
        }
        FirebaseInit firebase = FirebaseInit.instance;
        ProjetoDTO project = this.downloadUrlListener.holder.projetoDto;
        // this.task is the same Task this listener was added to, so it has completed. If that
        // task failed, nothing is written.
        if (!this.task.isSuccessful()) {
            return;
        }
        // String.valueOf turns the Uri into its string form.
        String downloadUrl = String.valueOf(this.task.getResult());
        // Update database
        DocumentReference firestore = FirestoreRepository.getInstance().userDocument();
        // The DTO itself is changed, so the view holder's projetoDto keeps the new URL after this.
        project.uri = downloadUrl;
        DocumentReference document = firestore.collection("projects").document(String.valueOf(project.projectId));
        // The map keys are the field names stored in Firestore; renaming one changes the stored
        // document's shape.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", project.projectId);
        map.put("descricao", project.description);
        map.put("imagem", project.image);
        map.put("uri", project.uri);
        map.put("mascara", project.mask);
        map.put("resolucao", project.resolution);
        map.put("tempo", project.duration);
        map.put("cropLeft", project.cropLeft);
        map.put("cropTop", project.cropTop);
        map.put("cropRight", project.cropRight);
        map.put("cropBottom", project.cropBottom);
        map.put("cropType", project.cropType);
        map.put("codeAudio", project.audioCode);
        map.put("trimAudioInit", project.trimAudioStart);
        map.put("trimAudioFim", project.trimAudioEnd);
        map.put("user_id", project.userUid);
        // Only the effect's code is stored, and parallaxEffect must be non-null.
        map.put("parallaxEffect", project.parallaxEffect.code);
        // set without merge options replaces the whole document, so fields missing from this map
        // are dropped.
        document.set(map);
        // The read is started right after set without waiting for it to finish.
        firestore.collection("projects").document(String.valueOf(project.projectId)).get()
                .addOnCompleteListener(new ProjectDtoListener(firebase));
        // Create a storage reference from our app
        FirebaseStorage.getInstance().getReference()
                .child("userImages/" + project.userUid + "/" + project.projectId + "/");
    }
}
