package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.h_2;

class AcknowledgeListener implements com.android.billingclient.api.b_2 {
    @Override
    public void a(@NonNull h_2 billingResult) {
        Log.d("BillingHelper", "onAcknowledgePurchaseResponse: " + billingResult.b());
    }
}
