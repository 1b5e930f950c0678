package app.ui.gallery;

import android.net.Uri;

import br.com.eltara.adapters.GaleriaProjetosAdapter;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import d.e.e.g0.b0;
import d.e.e.g0.d0;

public class DownloadUrlListener implements OnSuccessListener<d0.b_2> {
    public final GaleriaProjetosAdapter.GaleriaViewHolder holder;

    public DownloadUrlListener(GaleriaProjetosAdapter.GaleriaViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public void onSuccess(d0.b_2 taskSnapshot) {
        // Same folder as the upload, with the file named after the description. userId "u1", id 7
        // and description "Beach" give "userImages/u1/7/Beach.jpg".
        d.e.e.g0.y ref = d.e.e.g0.s.a().c()
                .a("userImages/" + this.holder.projeto.userId
                        + "/" + this.holder.projeto.id + "/"
                        + this.holder.projetoDto.description + ".jpg");
        TaskCompletionSource<Uri> taskCompletionSource = new TaskCompletionSource<Uri>();
        b0 scheduler = b0.a;
        b0.c.execute(
                new d.e.e.g0.u(ref, taskCompletionSource));
        Task<Uri> task = taskCompletionSource.getTask();
        // The task itself is passed along so SaveProjectListener can read the URL from it.
        task.addOnCompleteListener(new SaveProjectListener(this, task));
    }
}
