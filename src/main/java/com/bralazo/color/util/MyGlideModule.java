/*
 * Configures the app's Glide image loader. When Glide builds its defaults, it checks whether the
 * system reports low memory. If it does, the module sets default request options that lower
 * priority, skip the in-memory cache and cache everything on disk. When components are registered,
 * it replaces Glide's network loader with an OkHttp client that has fixed timeouts and retries. It
 * also adds a stream-to-SVG decoder and an SVG-to-PictureDrawable transcoder, so SVG sources can
 * be shown.
 */
package com.bralazo.color.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.caverock.androidsvg.SVG;

import svg.SvgDecoder;
import svg.SvgDrawableTranscoder;

import app.util.LogUtil;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);

        ActivityManager activityManager= (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);// 获取系统提供的ActivityManager

        // getSystemService can return null, so the memory check is skipped in that case and Glide
        // keeps its own defaults.
        if(null != activityManager) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);//将MemoryInfo对象和ActivityManager对象关联

            //系统处于低内存状态时
            if (memoryInfo.lowMemory) {
                // Glide reads these options once, while it is being set up, so the low-memory
                // choice reflects the device state at that moment only.
                RequestOptions requestOptions = new RequestOptions()
                        .priority(Priority.LOW)  // 降低Glide请求的优先级
                        .skipMemoryCache(true)  // 跳过内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.ALL); // 缓存到磁盘

                builder.setDefaultRequestOptions(requestOptions);
                LogUtil.info("rx", "applyOptions low");
            }
        }

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turning this off stops Glide from scanning the manifest for older-style modules.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        //替换Glide默认的URLConnection为OKHTTP
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS)//超时
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        OkHttpClient client = builder.build();
        // Replace rather than append, so every GlideUrl load goes through this OkHttp client
        // instead of being tried by the default loader first.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));


        // The decoder turns an InputStream into an SVG object, and the transcoder then converts
        // that SVG into a PictureDrawable for display.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
        super.registerComponents(context, glide, registry);
    }
}
