package app.ui.gallery;

import android.widget.Toast;

import androidx.annotation.NonNull;

import br.com.eltara.adapters.GaleriaProjetosAdapter;
import br.com.eltara.free.R;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {
    public final GaleriaProjetosAdapter.GaleriaViewHolder holder;

    public UploadFailureListener(GaleriaProjetosAdapter.GaleriaViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Tells the user that the upload failed; the row keeps its project as it was.
        Toast.makeText(holder.itemView.getContext(), R.string.generic_exception, Toast.LENGTH_LONG).show();
    }
}
