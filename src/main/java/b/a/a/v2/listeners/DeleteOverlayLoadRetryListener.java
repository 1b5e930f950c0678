/*
 * Glide request listener that acts on neither outcome: both callbacks return false, so Glide
 * applies its default handling. The dialog given to the constructor is discarded.
 */
package b.a.a.v2.listeners;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import br.com.eltara.views.dialog.DeleteOverlayDialog;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DeleteOverlayLoadRetryListener implements RequestListener<Drawable> {

    public DeleteOverlayLoadRetryListener(DeleteOverlayDialog dialog) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Unlike the delete-overlay load listener, a failure here is not printed.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
