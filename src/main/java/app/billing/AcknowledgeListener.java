/*
 * Default acknowledge callback for BillingHelper: it only logs the response code, so a failed
 * acknowledge is neither retried nor reported further.
 */
package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        Log.d("BillingHelper", "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
    }
}
