/*
 * Builds the gallery list once a remote project query finishes. Every local project of the
 * GaleriaActivity becomes a ProjetoDTO, remote projects whose id matches no local project are
 * appended after them, and the list is bound to the gallery RecyclerView through a new adapter.
 * The host passed as callback must be the GaleriaActivity itself, whose projects, projectDtos and
 * recycler fields this listener reads and fills.
 */
package app.firebase;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import parallax.layout.ProjectMode;

import br.com.eltara.GaleriaActivity;
import br.com.eltara.adapters.GaleriaProjetosAdapter;
import br.com.eltara.models.ProjetoDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.talranix.eltara.core.beans.Projeto;

import java.util.ArrayList;
import java.util.List;

public class GalleryLoadListener implements OnCompleteListener<QuerySnapshot> {

    public final FirebaseInit.GalleryHost callback;

    public GalleryLoadListener(FirebaseInit main, FirebaseInit.GalleryHost cb) {
        callback = cb;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        // A failed remote query (offline, say) still lists the local projects.
        List<ProjetoDTO> objects = new ArrayList<>();
        if (task.isSuccessful()) {
            QuerySnapshot documents = task.getResult();
            objects = documents.toObjects(ProjetoDTO.class);
        }

        GaleriaActivity activity = (GaleriaActivity) callback;
        ProjetoDTO dto;
        // Each DTO is appended to projectDtos and made current in turn, so currentProjectDto ends
        // as the last local project's DTO, or keeps its previous value when there are no local
        // projects.
        for (Projeto p : activity.projects) {
            dto = new ProjetoDTO();
            activity.currentProjectDto = dto;
            activity.projectDtos.add(dto);

            dto.cropBottom = p.cropRect.bottom;
            dto.cropLeft = p.cropRect.left;
            dto.cropRight = p.cropRect.right;
            dto. cropTop = p.cropRect.top;
            dto.description = p.name;
            dto.cropType = p.getMode().value;
            dto.projectId = (int) p.id;
            if (p.audio != null)
                dto.audioCode = p.audio.title;
            dto.resolution = p.size;
            dto.duration = p.duration;
            dto.trimAudioEnd = p.audioLength;
            dto.trimAudioStart = p.startOffset;
            dto.uri = p.imageUri.getPath();
            dto.userUid = p.title;
            dto.parallaxEffect = ProjectMode.fromCode(p.layout);
        }

        // projetos remotos que não existem localmente
        if (!objects.isEmpty()) {
            boolean exists;
            for (ProjetoDTO remposneDto : objects) {
                exists = false;
                for (Projeto p : activity.projects) {
                    if (p.id == remposneDto.projectId) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    activity.projectDtos.add(remposneDto);
                }
            }
        }

        activity.galleryAdapter = new GaleriaProjetosAdapter(activity, activity.projectDtos, activity);
        // A grid with a span of 1 lays the items out as a single vertical column.
        LinearLayoutManager llm = new GridLayoutManager(activity, 1);
        llm.setOrientation(RecyclerView.VERTICAL);

        activity.galleryRecycler.setLayoutManager(llm);
        activity.galleryRecycler.setAdapter(activity.galleryAdapter);
    }
}
