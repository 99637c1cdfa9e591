/*
 * Wraps a Play Billing client. The constructor builds the client with a single purchase-update
 * listener that grants in-game rewards by product id. startConnection must run before the other
 * calls, because every query, buy and report first checks isReady and otherwise does nothing.
 * buyInApp and buySubscription fetch SkuDetails and launch the billing flow, and the outcome
 * returns asynchronously to that listener rather than to the caller. The listener updates
 * AppDataManager, StarCounter or EditCountManager, notifies the optional IapListener, logs
 * analytics through reportPurchase or reportSubscription, and then consumes or acknowledges the
 * purchase.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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
    /**
     * Assigned once in the constructor. The query and buy methods check isReady before using it,
     * while consumePurchase and acknowledgePurchase call it directly.
     */
    private BillingClient billingClient;
    /**
     * Optional override callbacks for acknowledge and consume; when either is null, the matching
     * default listener below is used instead.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private ConsumeResponseListener consumeListener;
    /**
     * The default listeners only log, so a failed setup or a dropped connection stays down until
     * startConnection is called again.
     */
    private AcknowledgePurchaseResponseListener defaultAcknowledgeListener = new AcknowledgeListener();
    private ConsumeResponseListener defaultConsumeListener = new ConsumeListener();
    private BillingClientStateListener defaultSetupListener = new SetupListener();
    /**
     * Scratch flags for isSubscribed: reset at the start of each call and set inside its async
     * callbacks to decide whether false is reported.
     */
    private boolean hasSubscription = false;
    private boolean hasInAppPurchase = false;

    /**
     * Optional UI callback; every notification checks it for null, so purchases are still granted
     * and finished when no listener is set.
     */
    protected IapListener iapListener;

    public BillingHelper(Context context) {
        // Builds the client without connecting it; isReady stays false until startConnection has
        // been called and setup has succeeded.
        billingClient = BillingClient
                .newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        // Response code 0 is BillingResponseCode.OK. The purchase list can be null
                        // on other codes, so both conditions are checked before looping.
                        if (billingResult.getResponseCode() == 0 && list != null) {
                            for (Purchase purchase : list) {
                                // 1 = purchased
                                if (purchase.getPurchaseState() != 1) {
                                    // Purchases in any other state, such as pending ones permitted
                                    // by enablePendingPurchases below, are skipped without
                                    // granting, consuming or acknowledging.
                                    continue;
                                }
                                // Only the first SKU of each purchase selects the reward, and
                                // product ids below are compared ignoring case.
                                String productId = purchase.getSkus().get(0);
                                String orderId = purchase.getOrderId();


                                if ("unlock5pics_0914".equalsIgnoreCase(productId)) {
                                    // Unlock packs add to the stored remaining count and save it
                                    // back as JSON; for example, remain 3 becomes 8 for this
                                    // product. The reward is saved before consumePurchase is
                                    // called.
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 5;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onUnlockPurchased();
                                    }
                                    // Consuming lets the same product be bought again, and Play
                                    // treats a consumed purchase as acknowledged.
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
                                    // Remove-ads is acknowledged rather than consumed, so it stays
                                    // owned and appears in later inapp purchase queries such as
                                    // the second pass of isSubscribed.
                                    AppDataManager.getInstance().setRemoveAds(true);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        // One-time products pass a price of 0 and an empty
                                        // currency and order id; real values reach onPurchased
                                        // only from reportSubscription.
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    acknowledgePurchase(purchase);
                                } else if ("100strars_0914".equalsIgnoreCase(productId)) {
                                    // Star and hint packs add fixed amounts before being consumed:
                                    // 100, 500 or 1000 stars here, and 10, 20 or 50 hints in the
                                    // branches below.
                                    StarCounter.addStars(100);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);

                                } else if ("500stars_1105".equalsIgnoreCase(productId)) {
                                    StarCounter.addStars(500);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);

                                } else if ("1000stars_1105".equalsIgnoreCase(productId)) {
                                    StarCounter.addStars(1000);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("subscribe_weekly_0914".equalsIgnoreCase(productId) ||
                                        "subscribe_monthly_0914".equalsIgnoreCase(productId) ||
                                        "subscribe_yearly_0914".equalsIgnoreCase(productId)) {
                                    // Subscriptions are acknowledged, never consumed. VIP is set
                                    // locally, and the priced report comes later from the detail
                                    // lookup in reportSubscription.
                                    acknowledgePurchase(purchase);
                                    AppDataManager.getInstance().setVip(true);
                                    reportSubscription(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                } else if ("hint10_1105".equalsIgnoreCase(productId)) {

                                    EditCountManager.addTipCount(10);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("hint20_1105".equalsIgnoreCase(productId)) {

                                    EditCountManager.addTipCount(20);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("hint50_1105".equalsIgnoreCase(productId)) {

                                    EditCountManager.addTipCount(50);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else if ("beginnerpack_1105".equalsIgnoreCase(productId)) {
                                    // Bundles grant unlocks, hints and stars together.
                                    // beginnerpack is acknowledged and stays owned, so it can be
                                    // bought once, while silverpack and goldpack are consumed and
                                    // can be bought again.
                                    UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPicBean();
                                    picBean.remain = picBean.remain + 5;
                                    AppDataManager.getInstance()
                                            .saveUnlockInfoJson(GsonProvider.getGson().toJson(picBean));
                                    EditCountManager.addTipCount(10);
                                    StarCounter.addStars(100);
                                    reportPurchase(productId, orderId);
                                    if (iapListener != null) {
                                        iapListener.onPurchased(productId, 0, "", "");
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
                                        iapListener.onPurchased(productId, 0, "", "");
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
                                        iapListener.onPurchased(productId, 0, "", "");
                                    }
                                    consumePurchase(purchase);
                                } else {
                                    // Unknown product ids grant nothing and notify no listener,
                                    // but they are still reported and acknowledged.
                                    reportPurchase(productId, orderId);
                                    acknowledgePurchase(purchase);
                                }
                            }
                        } else if (billingResult.getResponseCode() == 1) {
                            // Code 1 is USER_CANCELED, and onCancel is the only signal the
                            // IapListener gets of a cancelled flow.
                            if (iapListener != null) {
                                iapListener.onCancel();
                            }
                        } else {
                            // Any other response code is only logged, and the IapListener hears
                            // nothing about it.
                            Log.d("BillingHelper", "onPurchasesUpdated TransactionDetails is null");
                        }
                    }
                }).enablePendingPurchases().build();
    }

    /**
     * Looks up the in-app SkuDetails for productId to get its currency and price, then logs the
     * purchase to each analytics sink. Nothing is logged when the client is not ready or the
     * lookup returns no details.
     */
    private void reportPurchase(@NonNull String productId, String orderId) {
        if (isReady()) {
            List<String> ids = new ArrayList<>();
            ids.add(productId);
            queryInAppDetails(ids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                    if (list != null && list.size() > 0) {
                        SkuDetails skuDetails = list.get(0);
                        // Holds the currency code from SkuDetails, which is passed on wherever
                        // these logging calls take a title argument.
                        String title = skuDetails.getPriceCurrencyCode();
                        // price comes in micros
                        double price = ((double) skuDetails.getPriceAmountMicros()) / 1000000;
                        if (!TextUtils.isEmpty(productId)) {
                            AnalyticsLogger.logGamePurchaseOk(productId);
                        }
                        LevelEvents.logIap(productId, title, price, orderId);
                        AnalyticsLogger.logPurchase(productId, title, price, orderId);
                        // The first-purchase events fire only while the flag is set, and
                        // resetFirstIap clears it so later reports skip this block.
                        if (AppDataManager.getInstance().isFirstIap()) {
                            LevelEvents.logFirstIap(productId, title, price, orderId);
                            AnalyticsLogger.logPurchaseFirstly(productId, title, price, orderId);
                            AppDataManager.getInstance().resetFirstIap();
                        }
                        // Runs for every reported purchase, whether or not it was the first.
                        Analytics.onPurchase(orderId, title, productId, price);
                    }
                }
            });

        }
    }

    /**
     * Follows the same steps as reportPurchase but looks up subscription details, so subscription
     * ids get a price here.
     */
    private void reportSubscription(String productId, String orderId) {
        if (isReady()) {
            List<String> ids = new ArrayList<>();
            ids.add(productId);
            querySubDetails(ids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                    if (list != null && list.size() > 0) {
                        SkuDetails skuDetails = list.get(0);
                        String title = skuDetails.getPriceCurrencyCode();
                        // price comes in micros
                        double price = ((double) skuDetails.getPriceAmountMicros()) / 1000000;
                        // The subscription events and the priced onPurchased call run only when an
                        // IapListener is set. The generic purchase logs below run either way.
                        if (iapListener != null) {
                            LevelEvents.logSubscribe(productId, orderId);
                            iapListener.onPurchased(productId, price, title, orderId);
                            Analytics.onSubscribe(orderId, title, productId, price);
                            // Maps the three known subscription ids to a week, month or year
                            // label; any other id gets no subscription event.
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


    /**
     * When the client is not ready this returns without calling the listener, so callers such as
     * buyInApp and reportPurchase silently do nothing.
     */
    @Override
    public void queryInAppDetails(@NonNull List<String> ids, @NonNull SkuDetailsResponseListener listener) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Type inapp restricts the lookup to one-time products, so subscription ids passed here
        // return no details.
        params.setSkusList(ids).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    @Override
    public void startConnection() {
        // The setup outcome reaches only SetupListener, which logs it; callers learn of the
        // connection through isReady.
        billingClient.startConnection(defaultSetupListener);
    }

    @Override
    public void buyInApp(Activity activity, String productId) {
        // launchBillingFlow needs SkuDetails, so details are fetched first; if none come back for
        // productId, no flow is launched. The purchase result arrives in the constructor's
        // listener.
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        queryInAppDetails(ids, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                if (list != null && list.size() > 0) {
                    SkuDetails skuDetails = list.get(0);
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(activity, params).getResponseCode();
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
        queryPurchases("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == 0) {
                    for (Purchase purchase : list) {
                        // Matching uses the case-sensitive List.contains on the first SKU, unlike
                        // the case-insensitive checks in the purchase listener.
                        if (purchase != null && skus.contains(purchase.getSkus().get(0))) {
                            hasSubscription = true;
                            callback.onResult(true);
                        }
                    }

                    // The inapp query runs only when no subscription matched, so a one-time
                    // product listed in skus, such as removeads_0914, also yields true.
                    if (!hasSubscription) {
                        queryPurchases("inapp", new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                if (billingResult.getResponseCode() == 0) {
                                    for (Purchase purchase : list) {
                                        if (purchase != null && skus.contains(purchase.getSkus().get(0))) {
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
        querySubDetails(ids, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(activity, params).getResponseCode();
                }
            }
        });
    }


    @Override
    public void querySubDetails(@NonNull List<String> skus, @NonNull SkuDetailsResponseListener skuDetailsResponseListener) {
        if (!isReady()) {
            Log.e("BillingHelper", "querySubDetails: Billing client is disconnected");
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Type subs, so in-app product ids passed here return no details.
        params.setSkusList(skus).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    @Override
    public void getSubscriptionProductId(ProductIdCallback callback) {
        if (!isReady()) {
            return;
        }
        List<String> subscriptionIds = new ArrayList<>();
        // These ids must match the subscription ids checked in the constructor's purchase
        // listener.
        subscriptionIds.add("subscribe_weekly_0914");
        subscriptionIds.add("subscribe_monthly_0914");
        subscriptionIds.add("subscribe_yearly_0914");
        queryPurchases("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == 0) {
                    for (Purchase purchase : list) {
                        if (purchase != null && subscriptionIds.contains(purchase.getSkus().get(0))) {
                            callback.onProductId(purchase.getSkus().get(0));
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Checks both the client reference and its live connection; false before setup completes
        // or after the service disconnects.
        return billingClient != null && billingClient.isReady();
    }

    public interface SubscriptionCallback {
        void onResult(boolean isSubscribed);
    }

    public interface ProductIdCallback {
        void onProductId(String productId);
    }

    /**
     * Finishes a consumable using its purchase token. There is no isReady check, and the result
     * goes only to the consume listener.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams params
                = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, consumeListener == null ? defaultConsumeListener : consumeListener);
    }

    /**
     * Acknowledges only purchases in the purchased state that are not yet acknowledged, so
     * repeated calls and pending purchases are skipped; Play refunds purchases left
     * unacknowledged.
     */
    public void acknowledgePurchase(Purchase purchase) {
        // 1 = purchased
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener == null ? defaultAcknowledgeListener : acknowledgeListener);
            }
        }
    }

    public void queryPurchases(String skuType, PurchasesResponseListener listener) {
        // skuType is subs or inapp. When the client is not ready this returns without calling the
        // listener, so the callbacks in isSubscribed and getSubscriptionProductId are not reached.
        if (!isReady()) {
            Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
            return;
        }
        billingClient.queryPurchasesAsync(skuType, listener);
    }

    @Override
    public void setOnIapListener(IapListener iapListener) {
        this.iapListener = iapListener;
    }
}
