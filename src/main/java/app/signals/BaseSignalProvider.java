/*
 * Gathers ad signals for two formats, passing true for the interstitial side and false for the
 * rewarded side, and reports the result once through the FileUtil listener. Both collect methods
 * call signalsGroup.a() before each per-item collect call, then pass a SignalsCallback to c().
 * That callback builds the report from the one SignalsResult shared by all collect calls.
 * Subclasses supply collectSignal and collectSignalForId.
 */
package app.signals;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseSignalProvider implements SignalProvider {

    @Override
    public void collectSignals(Context context, FileUtil listener) {
        com.unity3d.scar.adapter.common.a_2 signalsGroup = new com.unity3d.scar.adapter.common.a_2();
        SignalsResult collector = new SignalsResult();

        // a() is called once before every collect call, so the group sees one such call per
        // collect request before the callback is passed to c().
        signalsGroup.a();
        collectSignal(context, true, signalsGroup, collector);

        signalsGroup.a();
        collectSignal(context, false, signalsGroup, collector);

        //
        // Hand the gathered results to the listener
        //
        signalsGroup.c(new SignalsCallback(listener, collector));
    }

    /**
     * Collect signals for a given list of ids.
     */
    @Override
    public void collectSignalsForIds(Context context, String[] interstitialIDs, String[] rewardedIDs, FileUtil listener) {
        com.unity3d.scar.adapter.common.a_2 signalsGroup = new com.unity3d.scar.adapter.common.a_2();
        SignalsResult collector = new SignalsResult();

        // Interstitial ids are collected with true and rewarded ids with false, matching the order
        // in collectSignals; empty arrays add no collect calls.
        for(String id : interstitialIDs) {
            signalsGroup.a();
            collectSignalForId(context, id, true, signalsGroup, collector);
        }

        for(String id : rewardedIDs) {
            signalsGroup.a();
            collectSignalForId(context, id, false, signalsGroup, collector);
        }

        //
        // Hand the gathered results to the listener
        //
        signalsGroup.c(new SignalsCallback(listener, collector));
    }

    /**
     * Subclasses call this for an ad type they can't collect. It stores the formatted message in
     * the shared collector, then calls b() on the group.
     */
    public void reportUnsupported(String adType, com.unity3d.scar.adapter.common.a_2 signalsGroup, SignalsResult collector) {
        String errorMessage = String.format("Operation Not supported: %s.", adType);
        collector.setErrorMessage(errorMessage);
        signalsGroup.b();
    }

    private class SignalsCallback implements Runnable {
        private FileUtil listener;
        private SignalsResult collector;

        public SignalsCallback(FileUtil listener, SignalsResult collector) {
            this.listener = listener;
            this.collector = collector;
        }

        @Override
        public void run() {
            Map<String, String> signals = collector.getSignals();

            // Signals take precedence over errors. For example, if one interstitial signal was
            // stored and the rewarded type was reported unsupported, the listener gets a one-entry
            // JSON object and onSignalsCollectionFailed is not called.
            if (signals.size() > 0) {
                //
                // Format signals into JSON and notify the listener.
                //
                JSONObject signalsJSONObject = new JSONObject(signals);
                String collectorData = signalsJSONObject.toString();
                listener.onSignalsCollected(collectorData);
            }
            else if (collector.getErrorMessage() == null) {
                //
                // If there was no error and the signals were empty, notify empty signals.
                //
                listener.onSignalsCollected("");
            }
            else {
                //
                // Else, notify the collection failure error
                //
                listener.onSignalsCollectionFailed(collector.getErrorMessage());
            }
        }
    }
}
