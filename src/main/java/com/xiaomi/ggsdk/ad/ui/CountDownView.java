/*
 * Builds a countdown badge: a circular progress ring with a white count label centered on top of
 * it, both stacked in this FrameLayout. The public fields are meant to be driven from outside;
 * SplashAdView sets the seconds, label text and listener, and animates the ring.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ggsdk.R;

public class CountDownView extends FrameLayout {
    public interface CountDownListener {
        void onCountDownFinish();
    }

    public CircleProgressBar progressBar;
    public TextView countText;
    public CountDownListener listener;
    public Paint paint;
    public int seconds;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The paint is created before initViews because initViews configures it.
     */
    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        initViews();
    }

    public final void initViews() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        Context context = getContext();
        progressBar = new CircleProgressBar(context, null);
        progressBar.setColor(0xffe1e1e1);
        // Starts as a full ring, and SplashAdView animates it down to zero.
        progressBar.setProgress(100.0F);
        progressBar.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_2_3));
        addView(progressBar);

        countText = new TextView(context);
        float textSize = context.getResources().getDimension(R.dimen.mi_gg_text_size_sp_14);
        // getDimension already returns scaled pixels, so the size is set in PX to avoid scaling
        // the sp value a second time.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        // Added after the ring so the label draws on top of it.
        addView(countText);
    }

}
