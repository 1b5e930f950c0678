/*
 * Glide request listener that prints a failed load's exception to standard error and otherwise
 * does nothing. The dialog passed to the constructor is not kept.
 */
package b.a.a.v2.listeners;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import br.com.eltara.views.dialog.DeleteOverlayDialog;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DeleteOverlayLoadListener implements RequestListener<Drawable> {

    public DeleteOverlayLoadListener(DeleteOverlayDialog dialog) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (e != null) {
            e.printStackTrace(System.err);
        }
        // Returning false lets Glide carry on with its normal failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // Returning false leaves Glide to set the drawable on the target itself.
        return false;
    }
}
