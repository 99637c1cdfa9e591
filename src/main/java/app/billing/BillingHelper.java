package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.r;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.UnlockPicBean;

import app.iap.IapListener;
import app.util.Analytics;
import app.util.AnalyticsLogger;
import app.util.GsonProvider;
import app.util.LevelEvents;
import app.util.StarCounter;
import color.svg.EditCountManager;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper implements BillingApi {
    private com.android.billingclient.api.d_2 billingClient;
    private com.android.billingclient.api.b_2 acknowledgeListener;
    private j_2 consumeListener;
    private com.android.billingclient.api.b_2 defaultAcknowledgeListener = new AcknowledgeListener();
    private j_2 defaultConsumeListener = new ConsumeListener();
    private f_2 defaultSetupListener = new SetupListener();
    private boolean hasSubscription = false;
    private boolean hasInAppPurchase = false;

    protected IapListener iapListener;

    public BillingHelper(Context context) {
        billingClient = com.android.billingclient.api.d_2
                .e(context)
                .c(new o_2() {
                    @Override
                    public void a(@NonNull h_2 billingResult, @Nullable List<Purchase> list) {
                        if (billingResult.b() == 0 && list != null) {
                            for (Purchase purchase : list) {
                                // 1 = purchased
                                if (purchase.c() != 1) {
                                    continue;
                                }
                                String productId = purchase.f().get(0);
                                String orderId = purchase.a();


                                if ("unlock5pics_0914".equalsIgnoreCase(productId)) {
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 5;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onUnlockPurchased();
                                    }
                                    consumePurchase(purchase);
                                } else if ("unlock10pics_1105".equalsIgnoreCase(productId)) {
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 10;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onUnlockPurchased();
                                    }
                                    consumePurchase(purchase);
                                } else if ("unlock20pics_1105".equalsIgnoreCase(productId)) {
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 20;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onUnlockPurchased();
                                    }
                                    consumePurchase(purchase);

                                } else if ("removeads_0914".equalsIgnoreCase(productId)) {
                                    AppDataManager.getInstance().setRemoveAds(true);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    acknowledgePurchase(purchase);
                                } else if ("100strars_0914".equalsIgnoreCase(productId)) {
                                    StarCounter.addStars(100);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);

                                } else if ("500stars_1105".equalsIgnoreCase(productId)) {
                                    StarCounter.addStars(500);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);

                                } else if ("1000stars_1105".equalsIgnoreCase(productId)) {
                                    StarCounter.addStars(1000);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("subscribe_weekly_0914".equalsIgnoreCase(productId) ||
                                        "subscribe_monthly_0914".equalsIgnoreCase(productId) ||
                                        "subscribe_yearly_0914".equalsIgnoreCase(productId)) {
                                    acknowledgePurchase(purchase);
                                    AppDataManager.getInstance().setVip(true);
                                    reportSubscription(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                } else if ("hint10_1105".equalsIgnoreCase(productId)) {

                                    EditCountManager.addTipCount(10);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("hint20_1105".equalsIgnoreCase(productId)) {

                                    EditCountManager.addTipCount(20);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("hint50_1105".equalsIgnoreCase(productId)) {

                                    EditCountManager.addTipCount(50);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("beginnerpack_1105".equalsIgnoreCase(productId)) {
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 5;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    EditCountManager.addTipCount(10);
                                    StarCounter.addStars(100);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    acknowledgePurchase(purchase);
                                } else if ("silverpack_1105".equalsIgnoreCase(productId)) {
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 10;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    EditCountManager.addTipCount(20);
                                    StarCounter.addStars(100);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("goldpack_1105".equalsIgnoreCase(productId)) {
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 20;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    EditCountManager.addTipCount(50);
                                    StarCounter.addStars(200);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchaseSuccess(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else {
                                    reportPurchase(productId, orderId);
                                    acknowledgePurchase(purchase);
                                }
                            }
                        } else if (billingResult.b() == 1) {
                            if (iapListener != null) {
                                iapListener.onCancel();
                            }
                        } else {
                            Log.d("BillingHelper", "onPurchasesUpdated TransactionDetails is null");
                        }
                    }
                }).b().a();
    }

    private void reportPurchase(@NonNull String productId, String orderId) {
        if (isReady()) {
            List<String> ids = new ArrayList<>();
            ids.add(productId);
            queryInAppDetails(ids, new r() {
                @Override
                public void a(@NonNull h_2 billingResult, @Nullable List<SkuDetails> list) {
                    if (list != null && list.size() > 0) {
                        SkuDetails skuDetails = list.get(0);
                        String title = skuDetails.c();
                        // price comes in micros
                        double price = ((double) skuDetails.b()) / 1000000;
                        if (!TextUtils.isEmpty(productId)) {
                            AnalyticsLogger.logGamePurchaseOk(productId);
                        }
                        LevelEvents.logIap(productId, title, price, orderId);
                        AnalyticsLogger.logPurchase(productId, title, price, orderId);
                        if (AppDataManager.getInstance().isFirstIap()) {
                            LevelEvents.logFirstIap(productId, title, price, orderId);
                            AnalyticsLogger.logPurchaseFirstly(productId, title, price, orderId);
                            AppDataManager.getInstance().resetFirstIap();
                        }
                        Analytics.onPurchase(orderId, title, productId, price);
                    }
                }
            });

        }
    }

    private void reportSubscription(String productId, String orderId) {
        if (isReady()) {
            List<String> ids = new ArrayList<>();
            ids.add(productId);
            querySubDetails(ids, new r() {
                @Override
                public void a(@NonNull h_2 billingResult, @Nullable List<SkuDetails> list) {
                    if (list != null && list.size() > 0) {
                        SkuDetails skuDetails = list.get(0);
                        String title = skuDetails.c();
                        // price comes in micros
                        double price = ((double) skuDetails.b()) / 1000000;
                        if (iapListener != null) {
                            LevelEvents.logSubscribe(productId, orderId);
                            iapListener.onPurchaseSuccess(orderId, price, title, orderId);
                            Analytics.onSubscribe(orderId, title, productId, price);
                            if ("subscribe_weekly_0914".equalsIgnoreCase(productId)) {
                                AnalyticsLogger.logGameSubsOk("week");
                            } else if ("subscribe_monthly_0914".equalsIgnoreCase(productId)) {
                                AnalyticsLogger.logGameSubsOk("month");
                            } else if ("subscribe_yearly_0914".equalsIgnoreCase(productId)) {
                                AnalyticsLogger.logGameSubsOk("year");
                            }
                        }
                        if (!TextUtils.isEmpty(productId)) {
                            AnalyticsLogger.logGamePurchaseOk(productId);
                        }
                        LevelEvents.logIap(productId, title, price, orderId);
                        AnalyticsLogger.logPurchase(productId, title, price, orderId);
                        if (AppDataManager.getInstance().isFirstIap()) {
                            LevelEvents.logFirstIap(productId, title, price, orderId);
                            AnalyticsLogger.logPurchaseFirstly(productId, title, price, orderId);
                            AppDataManager.getInstance().resetFirstIap();
                        }
                        Analytics.onPurchase(orderId, title, productId, price);
                    }
                }
            });
        }
    }


    @Override
    public void queryInAppDetails(@NonNull List<String> ids, @NonNull r listener) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            return;
        }
        q_2.a_2 params = q_2.c();
        params.b(ids).c("inapp");
        billingClient.g(params.a(), listener);
    }

    @Override
    public void startConnection() {
        billingClient.h(defaultSetupListener);
    }

    @Override
    public void buyInApp(Activity activity, String productId) {
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        queryInAppDetails(ids, new r() {
            @Override
            public void a(@NonNull h_2 billingResult, @Nullable List<SkuDetails> list) {
                if (list != null && list.size() > 0) {
                    SkuDetails skuDetails = list.get(0);
                    g_2 params = g_2.a()
                            .b(skuDetails).a();
                    billingClient.d(activity, params).b();
                }

            }
        });
    }

    @Override
    public void isSubscribed(@NonNull List<String> skus, SubscriptionCallback callback) {
        if (!isReady()) {
            Log.e("BillingHelper", "isSubscribed: Billing client is disconnected");
            callback.onResult(false);
        }
        hasSubscription = false;
        hasInAppPurchase = false;
        queryPurchases("subs", new n_2() {
            @Override
            public void a(@NonNull h_2 billingResult, @NonNull List<Purchase> list) {
                if (billingResult.b() == 0) {
                    for (Purchase purchase : list) {
                        if (purchase != null && skus.contains(purchase.f().get(0))) {
                            hasSubscription = true;
                            callback.onResult(true);
                        }
                    }

                    if (!hasSubscription) {
                        queryPurchases("inapp", new n_2() {
                            @Override
                            public void a(@NonNull h_2 billingResult, @NonNull List<Purchase> list) {
                                if (billingResult.b() == 0) {
                                    for (Purchase purchase : list) {
                                        if (purchase != null && skus.contains(purchase.f().get(0))) {
                                            hasInAppPurchase = true;
                                            callback.onResult(true);
                                        }
                                    }
                                    if (!hasInAppPurchase) {
                                        callback.onResult(false);
                                    }
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void buySubscription(Activity activity, String productId) {
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        querySubDetails(ids, new r() {
            @Override
            public void a(@NonNull h_2 billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    g_2 params = g_2.a()
                            .b(skuDetails).a();
                    billingClient.d(activity, params).b();
                }
            }
        });
    }


    @Override
    public void querySubDetails(@NonNull List<String> skus, @NonNull r skuDetailsResponseListener) {
        if (!isReady()) {
            Log.e("BillingHelper", "querySubDetails: Billing client is disconnected");
            return;
        }
        q_2.a_2 params = q_2.c();
        params.b(skus).c("subs");
        billingClient.g(params.a(), skuDetailsResponseListener);
    }

    @Override
    public void getSubscriptionProductId(ProductIdCallback callback) {
        if (!isReady()) {
            return;
        }
        List<String> subscriptionIds = new ArrayList<>();
        subscriptionIds.add("subscribe_weekly_0914");
        subscriptionIds.add("subscribe_monthly_0914");
        subscriptionIds.add("subscribe_yearly_0914");
        queryPurchases("subs", new n_2() {
            @Override
            public void a(@NonNull h_2 billingResult, @NonNull List<Purchase> list) {
                if (billingResult.b() == 0) {
                    for (Purchase purchase : list) {
                        if (purchase != null && subscriptionIds.contains(purchase.f().get(0))) {
                            callback.onProductId(purchase.f().get(0));
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return billingClient != null && billingClient.c();
    }

    public interface SubscriptionCallback {
        void onResult(boolean isSubscribed);
    }

    public interface ProductIdCallback {
        void onProductId(String productId);
    }

    public void consumePurchase(Purchase purchase) {
        com.android.billingclient.api.i_2 params
                = com.android.billingclient.api.i_2.b()
                .b(purchase.d())
                .a();
        billingClient.b(params, consumeListener == null ? defaultConsumeListener : consumeListener);
    }

    public void acknowledgePurchase(Purchase purchase) {
        // 1 = purchased
        if (purchase.c() == 1) {
            if (!purchase.g()) {
                com.android.billingclient.api.a_2 acknowledgePurchaseParams =
                        com.android.billingclient.api.a_2.b()
                                .b(purchase.d())
                                .a();
                billingClient.a(acknowledgePurchaseParams, acknowledgeListener == null ? defaultAcknowledgeListener : acknowledgeListener);
            }
        }
    }

    public void queryPurchases(String skuType, n_2 listener) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
            return;
        }
        billingClient.f(p_2.a()
                .b(skuType)
                .a(), listener);
    }

    @Override
    public void setOnIapListener(IapListener iapListener) {
        this.iapListener = iapListener;
    }
}
