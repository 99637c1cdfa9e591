/*
 * Lets a subclass override only the callbacks it needs; the rest do nothing.
 */
package app.dialog;

/**
 * RewardDialog.RewardListener with empty callbacks, so a caller overrides only the buttons it uses.
 */
public abstract class RewardListenerAdapter implements RewardDialog.RewardListener {
    @Override
    public void onClose() {
    }

    @Override
    public void onBuyNow() {
    }

    @Override
    public void onWatch(boolean rewardable) {
    }

    @Override
    public void onRemoveAds() {
    }

    @Override
    public void onVip(boolean rewardable) {
    }
}
