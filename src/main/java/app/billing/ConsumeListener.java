/*
 * Default consume callback for BillingHelper; it only logs the response code and the purchase
 * token string it receives, so consume failures go no further.
 */
package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener {
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingHelper", "onConsumeResponse: " + responseCode + " msg: " + s);
    }
}
