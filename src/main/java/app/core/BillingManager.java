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
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Every override returns the superclass result cast to BillingManager, so chained calls keep this
 * type. Each cast throws ClassCastException if the superclass returns any other type.
 */
public class BillingManager<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public BillingManager<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        // Returns this rather than the result of super.addListener, so the same builder stays in
        // the chain.
        super.addListener(listener);
        return this;
    }


    @CheckResult
    @NonNull
    @Override
    public BillingManager<TranscodeType> centerCrop() {
        return (BillingManager<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> error(@Nullable Drawable drawable) {
        return (BillingManager<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (BillingManager<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    public BillingManager<TranscodeType> clone() {
        return (BillingManager<TranscodeType>) super.clone();
    }

    /**
     * Arguments pass through unchanged. ImageRequestManager.i passes itself as requestManager.
     */
    public BillingManager(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (BillingManager<TranscodeType>) super.apply(options);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (BillingManager<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (BillingManager<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (BillingManager<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> optionalCenterCrop() {
        return (BillingManager<TranscodeType>) super.optionalCenterCrop();
    }


    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> optionalCenterInside() {
        return (BillingManager<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> optionalFitCenter() {
        return (BillingManager<TranscodeType>) super.optionalFitCenter();
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (BillingManager<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> priority(@NonNull Priority priority) {
        return (BillingManager<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @Override
    public <Y> BillingManager<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        return (BillingManager<TranscodeType>) super.set(option, value);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> signature(@NonNull Key key) {
        return (BillingManager<TranscodeType>) super.signature(key);
    }

    @Override
    @CheckResult
    public BillingManager<TranscodeType> skipMemoryCache(boolean skip) {
        return (BillingManager<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public BillingManager<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (BillingManager<TranscodeType>) super.transform(transformation);
    }

    @Override
    @CheckResult
    public BillingManager<TranscodeType> useAnimationPool(boolean value) {
        return (BillingManager<TranscodeType>) super.useAnimationPool(value);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (BillingManager<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@Nullable Drawable drawable) {
        return (BillingManager<TranscodeType>) super.load(drawable);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@Nullable Uri uri) {
        return (BillingManager<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@Nullable File file) {
        return (BillingManager<TranscodeType>) super.load(file);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (BillingManager<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@Nullable Object model) {
        return (BillingManager<TranscodeType>) super.load(model);
    }

    @CheckResult
    @Override
    public BillingManager<TranscodeType> load(@Nullable String string) {
        return (BillingManager<TranscodeType>) super.load(string);
    }

}
