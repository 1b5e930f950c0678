package app.ui.gallery;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.firebase.FirebaseInit;
import app.ui.firebase.FirestoreProvider;
import app.ui.firebase.ProjectSavedListener;

import br.com.eltara.models.ProjetoDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/*
    * Update Project data on the database
    * */
public class SaveProjectListener implements
        OnCompleteListener<Uri> {
    public final DownloadUrlListener downloadUrlListener;
    public final Task task;

    public SaveProjectListener(DownloadUrlListener downloadUrlListener, Task task) {
        this.downloadUrlListener = downloadUrlListener;
        this.task = task;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {
        // Creates the shared FirebaseInit on first use. ProjectSavedListener receives this
        // instance.
        if (FirebaseInit.instance == null) {
            FirebaseInit.instance = new FirebaseInit();
        }
        FirebaseInit firebase = FirebaseInit.instance;
        ProjetoDTO project = this.downloadUrlListener.holder.projetoDto;
        // this.task is the same Task this listener was added to, so it has completed. getResult
        // throws if that task failed, and then nothing is written.
        String downloadUrl = String.valueOf(this.task.getResult());
        // Update database
        d.e.e.u.j_2 firestore = FirestoreProvider.getInstance().getFirestore();
        // Set before the map is built so the saved document carries the new download URL.
        project.uri = downloadUrl;
        d.e.e.u.j_2 document = firestore.c("projects").l(String.valueOf(project.id));
        // Keys are the stored field names and do not always match the DTO fields: trimAudioEnd is
        // stored as "trimAudioFim".
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", project.id);
        map.put("descricao", project.description);
        map.put("imagem", project.image);
        map.put("uri", project.uri);
        map.put("mascara", project.mask);
        map.put("resolucao", project.resolution);
        map.put("tempo", project.time);
        map.put("cropLeft", project.cropLeft);
        map.put("cropTop", project.cropTop);
        map.put("cropRight", project.cropRight);
        map.put("cropBottom", project.cropBottom);
        map.put("cropType", project.cropType);
        map.put("codeAudio", project.codeAudio);
        map.put("trimAudioInit", project.trimAudioInit);
        map.put("trimAudioFim", project.trimAudioEnd);
        map.put("user_id", project.userId);
        map.put("parallaxEffect", project.parallaxEffect.value);
        document.g(map);
        firestore.c("projects").l(String.valueOf(project.id)).d()
                .addOnCompleteListener(new ProjectSavedListener(firebase));
        // Create a storage reference from our app
        d.e.e.g0.s.a().c()
                .a("userImages/" + project.userId + "/" + project.id + "/");
    }
}
