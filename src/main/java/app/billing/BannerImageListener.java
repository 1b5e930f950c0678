/*
 * A Glide listener for a campaign banner image that hides the whole banner container when the
 * image fails to load.
 */
package app.billing;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BannerImageListener implements RequestListener<Drawable> {
    public final View view;

    public BannerImageListener(CampaignChecker campaignChecker, View containerView) {
        this.view = containerView;
    }

    /**
     * Returning false lets Glide go on with its normal failure handling on the target after the
     * container has been hidden.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        view.setVisibility(View.GONE);
        return false;
    }

    /**
     * Returning false lets Glide put the drawable into the target itself.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
