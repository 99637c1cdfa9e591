/*
 * Narrows the return types of Glide's RequestManager so chained calls keep yielding GlideManager
 * and GlideRequestBuilder. Every typed builder is created in as(), which constructs a
 * GlideRequestBuilder. The asX, download and load overrides only call the superclass and cast.
 * Those casts hold because the superclass builds all these requests through as(). The option
 * setters return this manager cast back, and setRequestOptions wraps stored options in
 * GlideOptions.
 */
package app.util;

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
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideManager extends RequestManager {

    /**
     * The arguments go straight to RequestManager, which keeps the glide and context fields that
     * as() later hands to each builder.
     */
    public GlideManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public GlideManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideManager) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @Override
    public synchronized GlideManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // The superclass asBitmap, asGif, asFile and asDrawable all call as() with their resource
        // class. That is why their results can be cast to GlideRequestBuilder.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // Bitmap requests get the superclass's bitmap decode options applied on top of the builder
        // made by as().
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<File> download(@Nullable Object o) {
        // In the superclass, download(o) is downloadOnly().load(o): a File builder that fetches
        // the raw data into the cache without decoding it.
        return (GlideRequestBuilder<File>) super.download(o);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<File> downloadOnly() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload starts from asDrawable() and then sets the model, so the result is a
        // Drawable builder whatever the source type.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@DrawableRes @RawRes @Nullable Integer id) {
        // The id may name either a drawable or a raw resource, as the annotations allow.
        return (GlideRequestBuilder<Drawable>) super.load(id);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Object o) {
        return (GlideRequestBuilder<Drawable>) super.load(o);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String s) {
        return (GlideRequestBuilder<Drawable>) super.load(s);
    }

    @Deprecated
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
        // Overrides the deprecated URL form so that it too returns the subclass builder.
        return (GlideRequestBuilder<Drawable>) super.load(url);
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequestBuilder<Drawable>) super.load(bytes);
    }

    @NonNull
    @Override
    public synchronized GlideManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the default options rather than merging them. The new value still passes
        // through setRequestOptions, so it is stored as GlideOptions.
        return (GlideManager) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Makes sure the stored options are always a GlideOptions instance.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Other options are applied onto a fresh GlideOptions, so the stored instance is
        // never a plain RequestOptions.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // The given options are applied onto a new GlideOptions, so the caller's instance is
            // not modified.
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

}
