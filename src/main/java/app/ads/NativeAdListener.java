/*
 * Declares the callback a native ad load reports to, once per request: a loaded ad or a failure.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Callback of NativeAdLoader.loadNative: one call per request, with the loaded ad or on failure.
 */
public interface NativeAdListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailed();
}
