// Stand-in for the youth Banner library's OnBannerListener (not served): told which slide was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
