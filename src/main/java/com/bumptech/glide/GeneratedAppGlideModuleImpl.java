/*
 * Hands Glide the app's configuration. Options come from MyGlideModule alone. Components are
 * registered by the OkHttp and WebP library modules first and the app module last, so the app's
 * registrations find the library components already in the registry. Manifest parsing follows the
 * app module's setting, no module class is excluded, and every RequestManager Glide asks its
 * factory for is a GlideManager built from the same four arguments.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bralazo.color.util.MyGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.integration.webp.WebpGlideLibraryModule;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import app.util.GlideManager;

/**
 * What Glide's annotation processor generates for MyGlideModule (written out here, since the app's
 * generated API carries its own names): Glide finds this class by name, runs the library modules
 * and then the app module, and builds every RequestManager as a GlideManager.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyGlideModule appGlideModule;

    /**
     * The context parameter is not used. The one app module instance made here serves
     * applyOptions, registerComponents and isManifestParsingEnabled alike.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Each library module is a new instance made for this call and keeps nothing between
        // calls. The order of the three calls decides the order in which their components reach
        // the registry.
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        new WebpGlideLibraryModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
