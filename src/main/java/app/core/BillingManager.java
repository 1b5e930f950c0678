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

import java.io.File;

/**
 * Every override returns the superclass result cast to BillingManager, so chained calls keep this
 * type. Each cast throws ClassCastException if the superclass returns any other type.
 */
public class BillingManager<TranscodeType> extends d.c.a.h_2<TranscodeType> implements Cloneable {

    @CheckResult
    @NonNull
    public BillingManager<TranscodeType> addListener(@Nullable d.c.a.q.d_2<TranscodeType> listener) {
        // Returns this rather than the result of super.z, so the same builder stays in the chain.
        // z below does the same.
        super.z(listener);
        return this;
    }


    @CheckResult
    @NonNull
    public BillingManager<TranscodeType> centerCrop() {
        // Passes the fixed value l_2.b and a fresh k_2 to w, then casts like the other overrides.
        return (BillingManager<TranscodeType>) w(d.c.a.m.v.c.l_2.b,
                new d.c.a.m.v.c.k_2());
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> g(@Nullable Drawable drawable) {
        return (BillingManager<TranscodeType>) super.g(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public BillingManager<TranscodeType> o(@Nullable Drawable drawable) {
        return (BillingManager<TranscodeType>) super.o(drawable);
    }

    @Override
    @CheckResult
    public BillingManager<TranscodeType> c_5() {
        return (BillingManager<TranscodeType>) super.c_5();
    }

    /**
     * Arguments pass through unchanged. ImageRequestManager.i passes itself as requestManager.
     */
    public BillingManager(@NonNull d.c.a.c_2 glide, @NonNull d.c.a.i_2 requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    @NonNull
    @Override
    @CheckResult
    public d.c.a.h_2 A_2(@NonNull d.c.a.q.a_2 options) {
        return (BillingManager<TranscodeType>) super.A_2(options);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Copies through c_5 rather than Object.clone, so a clone gets the same BillingManager
        // cast as the other builders.
        return c_5();
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.h_2 z(@Nullable d.c.a.q.d_2 listener) {
        super.z(listener);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 a(@NonNull d.c.a.q.a_2 requestOptions) {
        // Routes to super.A_2 rather than super.a, so this entry point applies options exactly as
        // A_2 does.
        return (BillingManager<TranscodeType>) super.A_2(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 d(@NonNull Class resourceClass) {
        return (BillingManager<TranscodeType>) super.d(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 e(@NonNull d.c.a.m.t.k_2 diskCacheStrategy) {
        return (BillingManager<TranscodeType>) super.e(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 f(@NonNull d.c.a.m.v.c.l_2 strategy) {
        return (BillingManager<TranscodeType>) super.f(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 j() {
        return (BillingManager<TranscodeType>) super.j();
    }


    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 k() {
        return (BillingManager<TranscodeType>) super.k();
    }

    @NonNull
    @Override
    @CheckResult
    public d.c.a.q.a_2 l() {
        return (BillingManager<TranscodeType>) super.l();
    }

    @CheckResult
    @Override
    public d.c.a.q.a_2 n(int overrideWidth, int overrideHeight) {
        return (BillingManager<TranscodeType>) super.n(overrideWidth, overrideHeight);
    }

    @CheckResult
    @Override
    public d.c.a.q.a_2 p(@NonNull d.c.a.g_2 priority) {
        return (BillingManager<TranscodeType>) super.p(priority);
    }

    @CheckResult
    @Override
    public <Y> d.c.a.q.a_2 r(@NonNull d.c.a.m.m<Y> option, @NonNull Y value) {
        return (BillingManager<TranscodeType>) super.r(option, value);
    }

    @CheckResult
    @Override
    public d.c.a.q.a_2 s(@NonNull d.c.a.m.l_2 key) {
        return (BillingManager<TranscodeType>) super.s(key);
    }

    @Override
    @CheckResult
    public d.c.a.q.a_2 t(boolean disableAnimation) {
        return (BillingManager<TranscodeType>) super.t(disableAnimation);
    }

    @Override
    @CheckResult
    public d.c.a.q.a_2 u(@NonNull d.c.a.m.r transformation) {
        // Goes through v with the flag set to true, not through super.u.
        return (BillingManager<TranscodeType>) v(transformation, true);
    }

    @Override
    @CheckResult
    public d.c.a.q.a_2 y(boolean value) {
        return (BillingManager<TranscodeType>) super.y(value);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 G(@Nullable Bitmap bitmap) {
        return (BillingManager<TranscodeType>) super.G(bitmap);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 H(@Nullable Drawable drawable) {
        return (BillingManager<TranscodeType>) super.H(drawable);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 I(@Nullable Uri uri) {
        return (BillingManager<TranscodeType>) super.I(uri);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 J(@Nullable File file) {
        return (BillingManager<TranscodeType>) super.J(file);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 K(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (BillingManager<TranscodeType>) super.K(resourceId);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 L(@Nullable Object model) {
        return (BillingManager<TranscodeType>) super.L(model);
    }

    @CheckResult
    @Override
    public d.c.a.h_2 N(@Nullable String string) {
        return (BillingManager<TranscodeType>) super.N(string);
    }

}
