/*
 * Interstitial listener for showStartAdOrHide: when the ad closes, it hides the native template,
 * closes the loading layer if the picture is tappable, and sets adShown.
 */
package com.bralazo.color;

import android.view.View;

import ads.FullscreenAdListener;

// 插屏关闭后隐藏模板广告和加载界面
class SvgActivityHideLoadingAdFailedCallback extends FullscreenAdListener {
    final SvgActivity activity;

    SvgActivityHideLoadingAdFailedCallback(SvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdHidden() {
        activity.adTemplateView.setVisibility(View.GONE);
        if (activity.canTap) {
            activity.gameStartTime = System.currentTimeMillis();
            activity.loadLayout.setVisibility(View.GONE);
        }
        activity.adShown = true;
    }
}
