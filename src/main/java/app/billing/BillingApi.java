/*
 * Declares the billing operations the app uses: connecting, checking readiness, looking up in-app
 * and subscription details, buying either kind, and checking owned purchases. Results come back
 * through listeners and callbacks, and purchase outcomes come back through the IapListener set
 * here.
 */
package app.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetailsResponseListener;
import app.iap.IapListener;

import java.util.List;

public interface BillingApi {
    void setOnIapListener(IapListener iapListener);

    void queryInAppDetails(@NonNull List<String> skus, @NonNull SkuDetailsResponseListener skuDetailsResponseListener);

    void startConnection();

    void buyInApp(Activity activity, String productId);

    void getSubscriptionProductId(BillingHelper.ProductIdCallback callback);

    void isSubscribed(@NonNull List<String> skus, BillingHelper.SubscriptionCallback callback);

    void buySubscription(Activity activity, String productId);

    void querySubDetails(@NonNull List<String> skus, @NonNull SkuDetailsResponseListener skuDetailsResponseListener);

    boolean isReady();
}
