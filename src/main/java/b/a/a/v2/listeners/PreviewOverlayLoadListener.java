/*
 * Glide listener for the overlay preview image. A failed load shows a long error toast and closes
 * the preview dialog, while a successful load hides the dialog's loading indicator.
 */
package b.a.a.v2.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.PreviewOverlayDialog;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PreviewOverlayLoadListener implements RequestListener<Drawable> {

    public final PreviewOverlayDialog dialog;

    public PreviewOverlayLoadListener(PreviewOverlayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Toast.makeText(dialog.getContext(), R.string.error_load_content, Toast.LENGTH_LONG).show();
        dialog.closeDialog();
        // Returning false still lets Glide run its own failure handling on the target after the
        // dialog closes.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // INVISIBLE hides the indicator but keeps its layout space, so the surrounding views do
        // not shift.
        dialog.loadingPreview.setVisibility(View.INVISIBLE);
        // Returning false leaves Glide to put the drawable into the target.
        return false;
    }
}
