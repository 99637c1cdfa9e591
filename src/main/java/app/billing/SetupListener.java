package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;

class SetupListener implements f_2 {
    @Override
    public void a(@NonNull h_2 billingResult) {
        if (billingResult.b() == 0) {
            Log.d("BillingHelper", "onBillingSetupFinished: success");
        } else {
            Log.w("BillingHelper", "onBillingSetupFinished code: "
                    + billingResult.b()
                    + " msg: " + billingResult.a());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e("BillingHelper", "onBillingServiceDisconnected: please retry in future");
    }
}
