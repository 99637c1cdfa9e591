/*
 * Declares the purchase callbacks; only onPurchased and onCancel must be implemented.
 */
package app.iap;

/**
 * Purchase results that BillingHelper reports to the screen that set it last.
 */
public interface IapListener {
    void onPurchased(String productId, double price, String currency, String orderId);

    /** A picture-unlock pack was bought. */
    default void onUnlockPurchased() {
    }

    default void onFailed() {
    }

    /**
     * Required, unlike the failure and unlock callbacks, which default to doing nothing.
     */
    void onCancel();
}
