package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Image request options whose builder calls return this type.
 */
public final class ImageRequestOptions extends d.c.a.q.e_2 implements Cloneable {
    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions a(@NonNull d.c.a.q.a_2<?> other) {
        // Each override only narrows the return type by casting. This holds while the superclass
        // returns this instance or another ImageRequestOptions; otherwise the cast throws
        // ClassCastException.
        return (ImageRequestOptions) super.a(other);
    }

    @NonNull
    @Override
    public d.c.a.q.a_2 b() {
        return (ImageRequestOptions) super.b();
    }

    @CheckResult
    @Override
    public d.c.a.q.a_2 c_5() {
        return (ImageRequestOptions) super.c_5();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Goes through c_5(), the same call as the override above; Object.clone() is never used.
        return (ImageRequestOptions)super.c_5();
    }
    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 d(@NonNull Class resourceClass) {
        return (ImageRequestOptions) super.d(resourceClass);
    }
    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 e(@NonNull d.c.a.m.t.k_2 diskCacheStrategy) {
        return (ImageRequestOptions) super.e(diskCacheStrategy);
    }
    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 f(@NonNull d.c.a.m.v.c.l_2 downsampleStrategy) {
        return (ImageRequestOptions) super.f(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 g(@Nullable Drawable placeholder) {
        return (ImageRequestOptions) super.g(placeholder);
    }

    @NonNull
    @Override
    public d.c.a.q.a_2 i() {
        // Unlike the other overrides, this sets t on this instance and returns it without calling
        // the superclass.
        t = true;
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 j() {
        return (ImageRequestOptions) super.j();
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 k() {
        return (ImageRequestOptions) super.k();
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 l() {
        return (ImageRequestOptions) super.l();
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 n(int width, int height) {
        return (ImageRequestOptions) super.n(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 o(@Nullable Drawable fallback) {
        return (ImageRequestOptions) super.o(fallback);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 p(@NonNull d.c.a.g_2 priority) {
        return (ImageRequestOptions) super.p(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 r(@NonNull d.c.a.m.m option, @NonNull Object value) {
        return (ImageRequestOptions) super.r(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 s(@NonNull d.c.a.m.l_2 key) {
        return (ImageRequestOptions) super.s(key);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 t(boolean skip) {
        return (ImageRequestOptions) super.t(skip);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 u(@NonNull d.c.a.m.r transformation) {
        // Calls v with true rather than super.u, so changes to super.u do not reach this method.
        return (ImageRequestOptions) v(transformation, true);
    }

    @CheckResult
    @NonNull
    @Override
    public d.c.a.q.a_2 y(boolean flag) {
        return (ImageRequestOptions) super.y(flag);
    }
}
