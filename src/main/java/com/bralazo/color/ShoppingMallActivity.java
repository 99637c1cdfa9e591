/*
 * Runs a shop screen that sells in-app products through a shared billing client and trades stars
 * for paint buckets locally. initViews reads three anchor extras to focus one section and shows
 * either the beginner or the silver pack, depending on whether the beginner pack was bought. It
 * then wires every buy control to onClick and starts a background price query whose
 * SkuPriceListener writes localized prices back into the package-visible price TextViews. Paid
 * purchases go through purchaseProduct and end in the IapListener callbacks, which refresh the
 * counters; star-for-bucket trades go through a confirmation dialog and change stars and bucket
 * counts directly.
 */
package com.bralazo.color;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.billing.BillingApi;
import app.util.AnalyticsLogger;
import app.util.StarCounter;
import app.util.ToastUtils;
import color.svg.EditCountManager;

import com.bralazo.color.base.BaseActivity;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.iap.IapListener;

import java.util.ArrayList;
import java.util.List;

public class ShoppingMallActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView bucketCountText, hintCountText, unlockPicCountText, starCountText;
    private TextView goVipText;
    /**
     * Left package-private so SkuPriceListener can write fetched prices into them; buyRemoveAdText
     * gets no price that way, since its product is not in the queried list.
     */
    TextView buyBeginnerPackText, buySilverPackText, buyGoldPackText, buyRemoveAdText;
    TextView buyStar100Text, buyStar500Text, buyStar1000Text;
    TextView buyHint10Text, buyHint20Text, buyHint50Text;
    TextView buyPic5Text, buyPic10Text, buyPic20Text;
    private TextView buyBuckets10Text, buyBuckets30Text, buyBuckets50Text;

    private LinearLayout goldPackLayout;
    private LinearLayout starsPackLayout;
    private LinearLayout removeAdPackLayout;
    private LinearLayout unlocksPackLayout;
    private LinearLayout hintsPackLayout;
    private RelativeLayout beginnerPackLayout;
    private LinearLayout silverPackLayout;

    /**
     * Used only to read bucket and hint counts in refreshCounters; adding buckets goes through the
     * static EditCountManager.addBucketCount instead.
     */
    private EditCountManager bucketManager;
    /**
     * Set from intent extras in initViews; at most one section gets focus, checked in the order
     * stars, remove-ads, unlock.
     */
    private boolean anchorStars = false;
    private boolean anchorRemoveAd = false;
    private boolean anchorUnlock = false;

    /**
     * Billing client shared through AppDataManager rather than created here; initViews registers
     * iapListener on it after starting the price query.
     */
    private BillingApi iapClient;
    /**
     * Both success callbacks redraw every counter so granted goods show at once, then show the
     * same success toast; a cancelled purchase changes nothing on screen.
     */
    private IapListener iapListener = new IapListener() {
        @Override
        public void onPurchased(String productId, double productPrice,
                      String productCurrency, String orderID) {
            refreshCounters();
            showToast(getString(R.string.purchase_success));
        }

        @Override
        public void onUnlockPurchased() {
            refreshCounters();
            showToast(getString(R.string.purchase_success));
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Non-VIP users who still see ads get two flags set on closing, asking the rest of the app
        // to show an interstitial and noting that the shop was closed; VIP or ad-free users leave
        // both untouched. This runs on every finish call, including the back button and the VIP
        // jump.
        if(!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds())
        {
            AppDataManager.getInstance().setShowInterstitial(true);
            AppDataManager.getInstance().setShopClosed(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_mall;
    }

    @Override
    protected void initViews() {
        // A missing extra defaults to false, so a plain launch focuses no section.
        anchorStars = getIntent().getBooleanExtra("anchor_stars", false);
        anchorRemoveAd = getIntent().getBooleanExtra("anchor_removead", false);
        anchorUnlock = getIntent().getBooleanExtra("anchor_unlock", false);

        backButton = findViewById(R.id.iv_back);
        bucketCountText = findViewById(R.id.bucket_count);
        hintCountText = findViewById(R.id.hint_count);
        unlockPicCountText = findViewById(R.id.unlockpic_count);
        starCountText = findViewById(R.id.star_count);
        goVipText = findViewById(R.id.go_vip);

        buyBeginnerPackText = findViewById(R.id.buy_beginner_pack);
        buySilverPackText = findViewById(R.id.buy_silver_pack);
        buyGoldPackText = findViewById(R.id.buy_gold_pack);
        buyRemoveAdText = findViewById(R.id.buy_remove_ad);

        buyStar100Text = findViewById(R.id.buy_star_100);
        buyStar500Text = findViewById(R.id.buy_star_500);
        buyStar1000Text = findViewById(R.id.buy_star_1000);

        buyHint10Text = findViewById(R.id.buy_hint_10);
        buyHint20Text = findViewById(R.id.buy_hint_20);
        buyHint50Text = findViewById(R.id.buy_hint_50);

        buyPic5Text = findViewById(R.id.buy_pic_5);
        buyPic10Text = findViewById(R.id.buy_pic_10);
        buyPic20Text = findViewById(R.id.buy_pic_20);

        buyBuckets10Text = findViewById(R.id.buy_buckets_10);
        buyBuckets30Text = findViewById(R.id.buy_buckets_30);
        buyBuckets50Text = findViewById(R.id.buy_buckets_50);

        beginnerPackLayout = findViewById(R.id.beginner_pack);
        silverPackLayout = findViewById(R.id.silver_pack);
        goldPackLayout = findViewById(R.id.gold_pack);
        starsPackLayout = findViewById(R.id.ll_buy_stars);
        removeAdPackLayout = findViewById(R.id.removead_pack);
        unlocksPackLayout = findViewById(R.id.ll_buy_unlocks);
        hintsPackLayout = findViewById(R.id.ll_hints);

        // Only the first true flag counts: if both anchor_stars and anchor_unlock are set, the
        // stars section gets focus.
        if(anchorStars)
        {
            starsPackLayout.requestFocus();
        }
        else if(anchorRemoveAd)
        {
            removeAdPackLayout.requestFocus();
        }
        else if(anchorUnlock)
        {
            unlocksPackLayout.requestFocus();
        }

        // The beginner and silver packs share one slot: until the beginner pack is bought it shows
        // alone, and once it is bought the silver pack takes its place.
        Boolean isBeginnerPackPurchased = AppDataManager.getInstance().isProductPurchased("beginnerpack_1105");
        beginnerPackLayout.setVisibility(isBeginnerPackPurchased ? View.GONE : View.VISIBLE);
        silverPackLayout.setVisibility(isBeginnerPackPurchased ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(this);
        goVipText.setOnClickListener(this);

        buyBeginnerPackText.setOnClickListener(this);
        buySilverPackText.setOnClickListener(this);
        buyGoldPackText.setOnClickListener(this);
        buyRemoveAdText.setOnClickListener(this);

        buyStar100Text.setOnClickListener(this);
        buyStar500Text.setOnClickListener(this);
        buyStar1000Text.setOnClickListener(this);

        buyHint10Text.setOnClickListener(this);
        buyHint20Text.setOnClickListener(this);
        buyHint50Text.setOnClickListener(this);

        buyPic5Text.setOnClickListener(this);
        buyPic10Text.setOnClickListener(this);
        buyPic20Text.setOnClickListener(this);

        buyBuckets10Text.setOnClickListener(this);
        buyBuckets30Text.setOnClickListener(this);
        buyBuckets50Text.setOnClickListener(this);

        // refreshCounters reads from bucketManager, so the manager must be created before the
        // first refresh.
        bucketManager = new EditCountManager(this);
        refreshCounters();

        // loadSkusInBackground queries through iapClient, so the client must be assigned before
        // the thread starts.
        iapClient = AppDataManager.getInstance().getBillingManager();
        loadSkusInBackground();

        iapClient.setOnIapListener(iapListener);
    }

    /**
     * Starts a purchase flow only when the product id is non-empty and the billing client exists
     * and reports ready; otherwise the tap is dropped silently with no analytics event. fromFlag
     * tags the source for analytics, e.g. tapping buy_star_500 logs buystars_500 and then buys
     * 500stars_1105.
     */
    private void purchaseProduct(String productId, String fromFlag)
    {
        if(TextUtils.isEmpty(productId))
            return;

        if (iapClient != null && iapClient.isReady()) {
            AnalyticsLogger.logGamePurchaseShow(fromFlag);
            iapClient.buyInApp(this, productId);
        }
    }

    @Override
    public void onClick(View v) {
        // Each paid button maps to a fixed product id and analytics tag; the three bucket buttons
        // instead spend stars at 10 stars per bucket.
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.go_vip:
                // The VIP screen replaces this one instead of stacking on it. Calling finish()
                // here also applies the interstitial-flag rule above.
                startActivity(new Intent(this, SubActivity.class));
                finish();
                break;
            case R.id.buy_beginner_pack:
                purchaseProduct("beginnerpack_1105", "beginner_pack");
                break;
            case R.id.buy_silver_pack:
                purchaseProduct("silverpack_1105", "silver_pack");
                break;
            case R.id.buy_gold_pack:
                purchaseProduct("goldpack_1105", "gold_pack");
                break;
            case R.id.buy_remove_ad:
                purchaseProduct("removeads_0914", "removeads");
                break;
            case R.id.buy_star_100:
                purchaseProduct("100strars_0914", "buystars");
                break;
            case R.id.buy_star_500:
                purchaseProduct("500stars_1105", "buystars_500");
                break;
            case R.id.buy_star_1000:
                purchaseProduct("1000stars_1105", "buystars_1000");
                break;
            case R.id.buy_hint_10:
                purchaseProduct("hint10_1105", "buyhint_10");
                break;
            case R.id.buy_hint_20:
                purchaseProduct("hint20_1105", "buyhint_20");
                break;
            case R.id.buy_hint_50:
                purchaseProduct("hint50_1105", "buyhint_50");
                break;
            case R.id.buy_pic_5:
                purchaseProduct("unlock5pics_0914", "picspack");
                break;
            case R.id.buy_pic_10:
                purchaseProduct("unlock10pics_1105", "picspack_10");
                break;
            case R.id.buy_pic_20:
                purchaseProduct("unlock20pics_1105", "picspack_20");
                break;
            case R.id.buy_buckets_10:
                // The balance is checked before the dialog opens, so with 99 stars only the
                // out-of-stars toast appears; with 100 or more the user must confirm first.
                if(StarCounter.getTotalStars(this) >= 100) {
                    new AlertDialog.Builder(this)
                            .setTitle("Would you like to get 10 buckets with 100 stars?")
                            .setPositiveButton("Sure", (dialog, which) -> buy10Buckets(dialog, which))
                            .setNegativeButton("Cancel", (dialog, which) -> cancelBuy10Buckets(dialog, which)).create().show();
                }
                else
                {
                    ToastUtils.showToast(this, getString(R.string.out_of_stars));
                }
                break;
            case R.id.buy_buckets_30:
                // Same flow as the 10-bucket case, needing 300 stars.
                if(StarCounter.getTotalStars(this) >= 300) {
                    new AlertDialog.Builder(this)
                            .setTitle("Would you like to get 30 buckets with 300 stars?")
                            .setPositiveButton("Sure", (dialog, which) -> buy30Buckets(dialog, which))
                            .setNegativeButton("Cancel", (dialog, which) -> cancelBuy30Buckets(dialog, which)).create().show();
                }
                else
                {
                    ToastUtils.showToast(this, getString(R.string.out_of_stars));
                }
                break;
            case R.id.buy_buckets_50:
                // Same flow again, needing 500 stars.
                if(StarCounter.getTotalStars(this) >= 500) {
                    new AlertDialog.Builder(this)
                            .setTitle("Would you like to get 50 buckets with 500 stars?")
                            .setPositiveButton("Sure", (dialog, which) -> buy50Buckets(dialog, which))
                            .setNegativeButton("Cancel", (dialog, which) -> cancelBuy50Buckets(dialog, which)).create().show();
                }
                else
                {
                    ToastUtils.showToast(this, getString(R.string.out_of_stars));
                }
                break;
        }
    }

    /**
     * Runs on the dialog's positive button: takes 100 stars, adds 10 buckets, then refreshes so
     * both header counts match, e.g. 250 stars and 4 buckets become 150 and 14. Relies on onClick
     * having seen at least 100 stars before the dialog opened.
     */
    private void buy10Buckets(DialogInterface dialog, int which) {
        dialog.dismiss();
        StarCounter.spendStars(100);
        Log.d("lucky", "SvgEditHelper.addBuckets(10)");
        EditCountManager.addBucketCount(10);
        refreshCounters();
        ToastUtils.showToast(ShoppingMallActivity.this, getString(R.string.cost_100_stars_to_buckets));
    }

    /**
     * Closes the dialog with no change to stars or buckets.
     */
    private static void cancelBuy10Buckets(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same steps as buy10Buckets with 300 stars for 30 buckets; refreshCounters has to follow both
     * changes so the header shows the new totals.
     */
    private void buy30Buckets(DialogInterface dialog, int which) {
        dialog.dismiss();
        StarCounter.spendStars(300);
        EditCountManager.addBucketCount(30);
        refreshCounters();
        ToastUtils.showToast(ShoppingMallActivity.this, getString(R.string.cost_300_stars_to_buckets));
    }

    private static void cancelBuy30Buckets(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same steps with 500 stars for 50 buckets, relying on the 500-star check in onClick.
     */
    private void buy50Buckets(DialogInterface dialog, int which) {
        dialog.dismiss();
        StarCounter.spendStars(500);
        EditCountManager.addBucketCount(50);
        refreshCounters();
        ToastUtils.showToast(ShoppingMallActivity.this, getString(R.string.cost_500_stars_to_buckets));
    }

    private static void cancelBuy50Buckets(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // IAP SKU Prices
    private void loadSkuDetails(){
        // Lists the twelve pack, star, picture and hint products whose prices are shown; the
        // remove-ads product is not queried, so its button keeps its layout text.
        List<String> skus = new ArrayList<>();
        skus.add("beginnerpack_1105");
        skus.add("silverpack_1105");
        skus.add("goldpack_1105");
        skus.add("100strars_0914");
        skus.add("500stars_1105");
        skus.add("1000stars_1105");
        skus.add("unlock5pics_0914");
        skus.add("unlock10pics_1105");
        skus.add("unlock20pics_1105");
        skus.add("hint10_1105");
        skus.add("hint20_1105");
        skus.add("hint50_1105");
        // The answer arrives in SkuPriceListener, which holds this activity and moves the view
        // updates onto the UI thread.
        iapClient.queryInAppDetails(skus, new SkuPriceListener(this));
    }

    private void loadSkusInBackground() {
        // The query starts on a new thread; only the listener touches views, and it does so on the
        // UI thread.
        new Thread(this::loadSkuDetails).start();
    }

    /**
     * VIP users see 999+ for buckets, hints and unlocks instead of real counts, while stars always
     * show the real total. Called after setup, after each successful purchase and after each
     * star-for-bucket trade.
     */
    private void refreshCounters() {
        if (AppDataManager.getInstance().isVip()) {
            bucketCountText.setText("999+");
            hintCountText.setText("999+");
            unlockPicCountText.setText("999+");
        } else {
            // The unlock count comes from AppDataManager, while bucket and hint counts come from
            // bucketManager.
            unlockPicCountText.setText(String.valueOf(AppDataManager.getInstance().getRemainCount()));
            bucketCountText.setText(String.valueOf(bucketManager.getBucketCount()));
            hintCountText.setText(String.valueOf(bucketManager.getTipCount()));
        }
        // Stars are read fresh each time, so a trade shows its new balance right after spendStars.
        starCountText.setText(String.valueOf(StarCounter.getTotalStars(this)));
    }
}
