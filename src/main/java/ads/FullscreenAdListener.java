/*
 * Callback base for full-screen ads, where only onAdHidden must be implemented and the other
 * events default to doing nothing.
 */
package ads;

public abstract class FullscreenAdListener {
    // 广告被点击
    public void onAdClicked() {

    }

    // Max广告被加载
    public void onAdLoaded() {

    }

    // 未展示广告时
    public void onAdDisplayFailed() {

    }

    // 激励广告关闭，用户已获得奖励
    public void onAdDismissed() {

    }

    // 广告被隐藏
    public abstract void onAdHidden();
}
