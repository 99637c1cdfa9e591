package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;

class ConsumeListener implements j_2 {
    @Override
    public void a(@NonNull h_2 billingResult, @NonNull String s) {
        int responseCode = billingResult.b();
        Log.d("BillingHelper", "onConsumeResponse: " + responseCode + " msg: " + s);
    }
}
