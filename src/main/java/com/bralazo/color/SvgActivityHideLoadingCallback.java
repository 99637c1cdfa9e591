/*
 * Interstitial listener for showStartAd: when the ad closes, it closes the loading layer if the
 * picture is tappable and sets adShown, so onSvgUpdated can close it later.
 */
package com.bralazo.color;

import android.view.View;

import ads.FullscreenAdListener;

// 插屏关闭后隐藏加载界面
class SvgActivityHideLoadingCallback extends FullscreenAdListener {
    final SvgActivity activity;

    SvgActivityHideLoadingCallback(SvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdHidden() {
        if (activity.canTap) {
            activity.gameStartTime = System.currentTimeMillis();
            activity.loadLayout.setVisibility(View.GONE);
        }
        activity.adShown = true;
    }
}
