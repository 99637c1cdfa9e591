/*
 * Receives the answer to the shop's product-detail query and writes each product's localized price
 * string into the matching buy button on ShoppingMallActivity. onSkuDetailsResponse drops failed
 * or empty answers and moves to the UI thread, where updateSkuPrices matches each product id to
 * one button.
 */
package com.bralazo.color;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class SkuPriceListener implements SkuDetailsResponseListener{

    /**
     * The screen whose price TextViews get updated; it stays referenced for as long as this
     * listener is.
     */
    final ShoppingMallActivity activity;

    SkuPriceListener(ShoppingMallActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches by product id, so list order does not matter; ids outside the twelve queried change
     * nothing, and a product missing from the answer keeps its button's current text.
     */
    private void updateSkuPrices(List<SkuDetails> skuDetailsList) {
        for (SkuDetails skuDetails : skuDetailsList) {
            Log.d("lucky", "skuDetails : " + skuDetails.getPrice());
            switch (skuDetails.getSku()) {
                case "beginnerpack_1105":
                    activity.buyBeginnerPackText.setText(skuDetails.getPrice());
                    break;
                case "silverpack_1105":
                    activity.buySilverPackText.setText(skuDetails.getPrice());
                    break;
                case "goldpack_1105":
                    activity.buyGoldPackText.setText(skuDetails.getPrice());
                    break;
                case "100strars_0914":
                    activity.buyStar100Text.setText(skuDetails.getPrice());
                    break;
                case "500stars_1105":
                    activity.buyStar500Text.setText(skuDetails.getPrice());
                    break;
                case "1000stars_1105":
                    activity.buyStar1000Text.setText(skuDetails.getPrice());
                    break;
                case "unlock5pics_0914":
                    activity.buyPic5Text.setText(skuDetails.getPrice());
                    break;
                case "unlock10pics_1105":
                    activity.buyPic10Text.setText(skuDetails.getPrice());
                    break;
                case "unlock20pics_1105":
                    activity.buyPic20Text.setText(skuDetails.getPrice());
                    break;
                case "hint10_1105":
                    activity.buyHint10Text.setText(skuDetails.getPrice());
                    break;
                case "hint20_1105":
                    activity.buyHint20Text.setText(skuDetails.getPrice());
                    break;
                case "hint50_1105":
                    activity.buyHint50Text.setText(skuDetails.getPrice());
                    break;
                default:
                    // Unknown SKU
                    break;
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        // Any non-OK response code, a null list or an empty list skips the update, so buttons keep
        // their layout text.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null && skuDetailsList.size() > 0) {
            // Prices are shown on the UI thread
            activity.runOnUiThread(() -> updateSkuPrices(skuDetailsList));
        }
    }
}
