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

/**
 * Each load method starts from k(), so it returns a Drawable-typed BillingManager holding the
 * given model.
 */
public class ImageRequestManager extends d.c.a.i_2 {

    public ImageRequestManager(@NonNull d.c.a.c_2 glide, @NonNull d.c.a.n.h_2 lifecycle, @NonNull d.c.a.n.m treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public BillingManager<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        return (BillingManager<Drawable>) k().G(bitmap);
    }

    @CheckResult
    @NonNull
    public BillingManager<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (BillingManager<Drawable>) k().H(drawable);
    }

    @CheckResult
    @NonNull
    public BillingManager<Drawable> loadUri(@Nullable Uri uri) {
        return (BillingManager<Drawable>) k().I(uri);
    }

    @CheckResult
    @NonNull
    public BillingManager<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (BillingManager<Drawable>) k().K(resourceId);
    }

    @CheckResult
    @NonNull
    public BillingManager<Drawable> loadPath(@Nullable String path) {
        return (BillingManager<Drawable>) k().N(path);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<Bitmap> j() {
        // The casts in j, k and m succeed only if the superclass returns a BillingManager, as i
        // below creates.
        return (BillingManager<Bitmap>) super.j();
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<Drawable> k() {
        return (BillingManager<Drawable>) super.k();
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<Drawable> m(@Nullable String string) {
        return (BillingManager<Drawable>) super.m(string);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> BillingManager<ResourceType> i(@NonNull Class<ResourceType> resourceClass) {
        // Builds the request directly and passes this manager with the inherited a and b fields.
        return new BillingManager<>(a, this, resourceClass, b);
    }

    @Override
    public void p(@NonNull d.c.a.q.e_2 options) {
        // Options of another type are not passed on as they are. They are applied onto a new
        // ImageRequestOptions through a(options), and that result is handed to super.p.
        if (options instanceof ImageRequestOptions) {
            super.p(options);
        } else {
            super.p(new ImageRequestOptions().a(options));
        }
    }

}
