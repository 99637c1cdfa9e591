/*
 * Adapts query-generation results to a QueryCallback. A failure message is passed through
 * unchanged, and a success hands over the placement id given at construction, the query string and
 * the full QueryInfo.
 */
package ads.signal;

import app.signals.QueryCallback;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public class SignalCallback extends QueryInfoGenerationCallback {
    private String placementId;
    private QueryCallback callback;
    public SignalCallback(String placementId, QueryCallback callback){
        this.placementId = placementId;
        this.callback = callback;
    }
    @Override
    public void onFailure(String error) {
        this.callback.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        this.callback.onSignal(placementId, queryInfo.getQuery(), queryInfo);
    }
}
