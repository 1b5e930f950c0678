package app.ui.gallery;

import androidx.annotation.NonNull;

import br.com.eltara.adapters.GaleriaProjetosAdapter;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {
    public UploadFailureListener(GaleriaProjetosAdapter.GaleriaViewHolder holder) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Only prints to standard output. The failure is not reported anywhere else.
        System.out.println("xD");
    }
}
