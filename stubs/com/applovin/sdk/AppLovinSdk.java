// Stand-in for AppLovin (com.applovin.sdk.AppLovinSdk), which is not served. There is no mediation here, so
// the mediation debugger only says so.
package com.applovin.sdk;

import android.content.Context;
import android.widget.Toast;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context context;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public void showMediationDebugger() {
        Toast.makeText(context, "Ad networks: stand-in (no mediation)", Toast.LENGTH_SHORT).show();
    }
}
