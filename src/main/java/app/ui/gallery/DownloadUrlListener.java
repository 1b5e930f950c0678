/*
 * Runs after an image upload succeeds. It builds the storage reference
 * "userImages/<title>/<id>/<name>.jpg" from the view holder's projeto and asks Firebase Storage
 * for that object's download URL. It then passes that pending task to SaveProjectListener, which
 * writes the project record once the URL is known.
 */
package app.ui.gallery;

import android.net.Uri;

import br.com.eltara.adapters.GaleriaProjetosAdapter;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class DownloadUrlListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    public final GaleriaProjetosAdapter.GaleriaViewHolder holder;

    public DownloadUrlListener(GaleriaProjetosAdapter.GaleriaViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // The path is built from the projeto fields as they stand when the upload finishes, so it
        // must match the path the upload used or the URL lookup fails.
        StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("userImages/" + this.holder.projeto.title
                        + "/" + this.holder.projeto.id + "/"
                        + this.holder.projeto.name + ".jpg");
        Task<Uri> task = ref.getDownloadUrl();
        task.addOnCompleteListener(new SaveProjectListener(this, task));
    }
}
