// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads), which is not served: what the three ad
// classes share. A load succeeds at once (on the main looper) while the device has a network and fails
// with NO_NETWORK (-1009) without one, as the SDK reports it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

class StandInAd implements MaxAd {
    static final int NO_NETWORK = -1009;
    static final int FULLSCREEN_AD_NOT_READY = -24;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    void post(Runnable r) {
        handler.post(r);
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String getAdLoadFailureInfo() {
                return "code " + code + ": " + message;
            }
        };
    }
}
