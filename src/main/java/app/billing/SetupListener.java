/*
 * Default connection callback passed by BillingHelper.startConnection. Both success (code 0) and
 * failure are only logged, failure with its debug message. A disconnect is logged without
 * reconnecting, so isReady stays false until startConnection is called again.
 */
package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class SetupListener implements BillingClientStateListener {
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Log.d("BillingHelper", "onBillingSetupFinished: success");
        } else {
            Log.w("BillingHelper", "onBillingSetupFinished code: "
                    + billingResult.getResponseCode()
                    + " msg: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e("BillingHelper", "onBillingServiceDisconnected: please retry in future");
    }
}
