/*
 * Glide's app-level module, which passes every option and component registration on to an
 * EltaraGlideModule instance. It builds its request managers with ImageRequestManager, so every
 * manager Glide hands out is of that type. No library module is excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.core.ImageRequestManager;
import br.com.eltara.EltaraGlideModule;

/**
 * The app's Glide entry point, which Glide looks up by this name: it hands Glide the options of
 * EltaraGlideModule and makes every request manager an ImageRequestManager, so
 * DisplayConstants.getRequestManager can return one. (Glide's annotation processor would generate
 * it; it does not run in this build.)
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final EltaraGlideModule appGlideModule = new EltaraGlideModule();

    /**
     * The context is not used; setup happens through the overridden callbacks.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set keeps every discovered library module.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's parameters, so Glide creates an
        // ImageRequestManager for each scope.
        return ImageRequestManager::new;
    }
}
