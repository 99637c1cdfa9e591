/*
 * Passes the unlock dialog's outcome back to FeaturedContentActivity: allowed starts the theme
 * purchase only when the theme has a product id, denied opens SubActivity.
 */
package com.bralazo.color;

import android.content.Intent;
import android.text.TextUtils;

import app.util.ItemClickHelper;

class UnlockCallback implements ItemClickHelper.UnlockCallback {
    final FeaturedContentActivity activity;
    UnlockCallback(FeaturedContentActivity activity) { this.activity = activity;}

    @Override
    public void onAllowed() {
        if (!TextUtils.isEmpty( activity.theme.ProductId))
            activity.purchaseTheme();
    }

    @Override
    public void onDenied() {
        activity.startActivity(new Intent(activity, SubActivity.class));
    }
}
