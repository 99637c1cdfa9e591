// Stand-in for the Google native ad templates (com.google.android.ads.nativetemplates.TemplateView), which are
// not served: a plain view showing a native ad's headline and call to action. Showing an ad records its
// impression; a tap is the ad's click.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends LinearLayout {
    private final TextView headlineView;
    private final TextView callToActionView;
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        headlineView = new TextView(context);
        headlineView.setTextColor(Color.BLACK);
        callToActionView = new TextView(context);
        callToActionView.setTextColor(Color.WHITE);
        callToActionView.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        callToActionView.setGravity(Gravity.CENTER);
        addView(headlineView);
        addView(callToActionView);
        setOnClickListener(v -> {
            if (nativeAd != null) nativeAd.performClick(null);
        });
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd.getHeadline());
        callToActionView.setText(nativeAd.getCallToAction());
        nativeAd.recordImpression(null);
    }
}
