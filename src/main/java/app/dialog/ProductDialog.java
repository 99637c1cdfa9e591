/*
 * Shows one of four full-screen product offers (beginner, gold and silver packs, and a VIP offer)
 * as a PopupWindow over the host activity and routes taps on its close and action buttons. Each
 * show method inflates its own layout, builds a new PopupWindow, logs the show to AnalyticsLogger,
 * then wires its buttons to a matching pair of private handlers. Close handlers dismiss the popup
 * and call ProductListener.onClose. Pack buy handlers dismiss it, log the click and pass a fixed
 * product id to onBuy. The VIP action instead starts SubActivity itself, and setListener should
 * come before any tap because handlers skip a null listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.util.AnalyticsLogger;
import com.bralazo.color.SubActivity;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class ProductDialog {
    /**
     * Refers to the most recently created popup only; every handler dismisses whatever this holds
     * at tap time, so if a second dialog is shown before the first closes, the first one's buttons
     * act on the second.
     */
    private PopupWindow popupWindow;
    private final Activity activity;
    private ProductListener listener;

    /**
     * Callback to the host; onBuy receives one of three fixed product ids, one per pack, and
     * onClose is reached from every close button.
     */
    public interface ProductListener {
        void onClose();

        void onBuy(String productId);
    }

    public ProductDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses even when no listener is set; onClose is only skipped in that case. Nothing
     * happens at all if no popup was ever created.
     */
    private void onBeginnerCloseClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Analytics and onBuy both run only when a listener is set, so with no listener the tap just
     * dismisses. Example: a tap here logs "beginnerpack" and passes "beginnerpack_1105".
     */
    private void onBeginnerBuyClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                AnalyticsLogger.logGamePopClick("beginnerpack");
                listener.onBuy("beginnerpack_1105");
            }
        }
    }

    private void onGoldCloseClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    private void onGoldBuyClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                AnalyticsLogger.logGamePopClick("goldpack");
                listener.onBuy("goldpack_1105");
            }
        }
    }

    private void onVipCloseClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Unlike the pack handlers, this never consults the listener: it logs the click and launches
     * SubActivity from the host activity, so neither onBuy nor onClose is called.
     */
    private void onVipGoClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            AnalyticsLogger.logGamePopClick("vip");
            Intent intent = new Intent(activity, SubActivity.class);
            activity.startActivity(intent);
        }
    }

    private void onSilverCloseClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    private void onSilverBuyClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            if (listener != null) {
                AnalyticsLogger.logGamePopClick("silverpack");
                listener.onBuy("silverpack_1105");
            }
        }
    }

    public void setListener(ProductListener listener) {
        this.listener = listener;
    }

    /**
     * Every show method keeps the same order: inflate, look up buttons, create and show the popup,
     * log the show, then attach handlers. The handlers are method references on this instance, so
     * they read popupWindow and listener when tapped, not when shown.
     */
    public void showBeginnerDialog() {
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_product_beginner, null);
        View closeView = popupView.findViewById(R.id.close);
        View buyView = popupView.findViewById(R.id.buy_beginner_pack);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        AnalyticsLogger.logGamePopShow("beginnerpack");
        closeView.setOnClickListener(this::onBeginnerCloseClick);
        buyView.setOnClickListener(this::onBeginnerBuyClick);
    }

    /**
     * Same flow as showBeginnerDialog, with the gold layout, analytics key "goldpack" and product
     * id "goldpack_1105" on buy.
     */
    public void showGoldDialog() {
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_product_gold, null);
        View closeView = popupView.findViewById(R.id.close);
        View buyView = popupView.findViewById(R.id.buy_gold_pack);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        AnalyticsLogger.logGamePopShow("goldpack");
        closeView.setOnClickListener(this::onGoldCloseClick);
        buyView.setOnClickListener(this::onGoldBuyClick);
    }

    /**
     * The action button here is go_vip, leading to onVipGoClick, which opens SubActivity rather
     * than reporting a purchase.
     */
    public void showVipDialog() {
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_product_govip, null);
        View closeView = popupView.findViewById(R.id.close);
        View goView = popupView.findViewById(R.id.go_vip);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        AnalyticsLogger.logGamePopShow("vip");
        closeView.setOnClickListener(this::onVipCloseClick);
        goView.setOnClickListener(this::onVipGoClick);
    }

    /**
     * Same flow again with the silver layout; a buy tap passes "silverpack_1105".
     */
    public void showSilverDialog() {
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_product_silver, null);
        View closeView = popupView.findViewById(R.id.close);
        View buyView = popupView.findViewById(R.id.buy_silver_pack);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        AnalyticsLogger.logGamePopShow("silverpack");
        closeView.setOnClickListener(this::onSilverCloseClick);
        buyView.setOnClickListener(this::onSilverBuyClick);
    }
}
