package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each load method starts from asDrawable(), so it returns a Drawable-typed GlideRequest
 * holding the given model.
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return asDrawable().load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return asDrawable().load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return asDrawable().load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return asDrawable().load(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadPath(@Nullable String path) {
        return asDrawable().load(path);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The casts in asBitmap, asDrawable and load succeed only if the superclass returns a
        // GlideRequest, as as() below creates.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds the request directly and passes this manager with the inherited glide and context
        // fields.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options of another type are not passed on as they are. They are applied onto a new
        // ImageRequestOptions through apply(options), and that result is handed to
        // super.setRequestOptions.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }

}
