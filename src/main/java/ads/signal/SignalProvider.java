/*
 * Provides ad signals by asking the Mobile Ads query API for a QueryInfo for each placement. Each
 * result flows through SignalCallback into a SignalResultHandler, which shares this provider's
 * cache and the caller's listeners.
 */
package ads.signal;

import android.content.Context;

import app.signals.BaseSignalProvider;
import app.signals.SignalCache;
import app.signals.SignalErrorListener;
import app.signals.SignalResultHandler;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public class SignalProvider extends BaseSignalProvider {
    private SignalCache<QueryInfo> signalCache;
    public SignalProvider(SignalCache<QueryInfo> signalCache){
        this.signalCache = signalCache;
    }

    @Override
    public void generateSignal(Context context, String placementId, boolean  isInstitial, com.unity3d.scar.adapter.common.a_2 adWrapperListener, SignalErrorListener errorListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The boolean chooses the ad format: true requests an interstitial signal and false a
        // rewarded one.
        AdFormat adFormat = isInstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED;
        QueryInfo.generate(context, adFormat, adRequest, new SignalCallback(placementId, new SignalResultHandler<>(adWrapperListener, signalCache, errorListener)));
    }

    @Override
    public void generateSignalNoPlacement(Context context, boolean  isInstitial, com.unity3d.scar.adapter.common.a_2 unityListener, SignalErrorListener errorListener) {
        // Signals without a placement are not generated here; the listeners receive an unsupported
        // report instead.
        reportUnsupported("GMA v1950 - SCAR signal retrieval required a placementId", unityListener, errorListener);
    }
}
