/*
 * Builds full-screen PopupWindow prompts for acting on a picture, such as watching a reward video,
 * going VIP, buying, removing ads, auto-coloring, downloading or earning stars, all from the one
 * dialog_reward_popup layout. Each show method inflates a fresh copy, shows or hides its sections
 * and sets texts and icons for its case, then shows the popup over the activity's decor view,
 * loads the picture and wires clicks. Most buttons go to onClick, which dispatches on view id,
 * dismisses the current popup and calls the matching RewardListener method. The rewardable field,
 * written by most show methods, is read at click time and passed to onWatch and onVip.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import app.util.DisplayUtil;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;
import app.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bralazo.color.AppDataManager;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class RewardDialog implements View.OnClickListener {
    private PopupWindow popupWindow;
    private final Activity activity;
    /**
     * Written before a popup appears and read only in click handlers; showStarRewardPopup and
     * showGetStarsPopup leave it unchanged, so their clicks report the value from the previous
     * show call, or false if there was none.
     */
    private boolean rewardable = false;
    private RewardListener listener;

    /**
     * onWatch and onVip carry the rewardable flag current at tap time; onClose is reached from
     * both the close button and fl_cancle.
     */
    public interface RewardListener {
        void onClose();

        void onBuyNow();

        void onWatch(boolean rewardable);

        void onRemoveAds();

        void onVip(boolean rewardable);
    }

    public RewardDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used only by showRewardPopup's vip text. The flag comes from the lambda's captured argument
     * rather than the field, though both hold the same value for that popup. The out_of_stars
     * toast shows whenever a popup exists, even with no listener set.
     */
    private void onVipTextClick(boolean value, View view) {
        if (popupWindow != null) {

            ToastUtils.showToast(activity, activity.getString(R.string.out_of_stars));
            popupWindow.dismiss();
            if (listener != null) {
                listener.onVip(value);
            }
        }
    }

    /**
     * Counterpart used by showGetStarsPopup; it reads the field, which that method does not set.
     */
    private void onGetStarsClick(View view) {
        if (popupWindow != null) {
            ToastUtils.showToast(activity, activity.getString(R.string.out_of_stars));
            popupWindow.dismiss();
            if (listener != null) {
                listener.onVip(rewardable);
            }
        }
    }

    /**
     * Closes the popup without calling any listener method, and does nothing when no popup was
     * created or it is already hidden.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    /**
     * rewardable shows the watch button and turns its label into a get-for-free call with a video
     * icon on the left; otherwise it shows the no-ads message and a free-trial label. The VIP
     * section always shows, and its star count follows isMore: true gives "20 Stars", false gives
     * "10 Stars".
     */
    public void showRewardPopup(@NonNull String imageUrl, boolean rewardable, boolean isMore) {
        this.rewardable = rewardable;
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View closeView = popupView.findViewById(R.id.close);
        View watchView = popupView.findViewById(R.id.watch);
        TextView vipView = popupView.findViewById(R.id.vip);
        TextView nameNode = popupView.findViewById(R.id.name);
        ImageView imageView = popupView.findViewById(R.id.image);
        TextView btView = popupView.findViewById(R.id.bt_text);

        watchView.setVisibility(rewardable ? View.VISIBLE : View.GONE);
        View flVip = popupView.findViewById(R.id.fl_vip);
        flVip.setVisibility(View.VISIBLE);

        if (rewardable) {
            nameNode.setText(R.string.GetPictureMsg);
            btView.setText(R.string.get_for_free);
            int drawablePadding = DisplayUtil.dp2px(activity, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            // setCompoundDrawables draws each drawable with its current bounds, so the bounds are
            // set to the intrinsic size first; without them the icon would not appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            btView.setCompoundDrawables(drawable, null, null, null);
            btView.setCompoundDrawablePadding(drawablePadding);

        } else {
            nameNode.setText(R.string.NoAdsMsg);
            btView.setText(R.string.free_trial);
        }

        // The stars icon on the vip text is added whatever rewardable is, with the same bounds
        // step as above.
        int drawablePadding = DisplayUtil.dp2px(activity, 8.0F);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_new_stars);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        vipView.setCompoundDrawables(drawable, null, null, null);
        vipView.setCompoundDrawablePadding(drawablePadding);

        String txt = isMore ? "20 Stars" : "10 Stars";
        vipView.setText(txt);
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Strings starting with "http" go through Glide, and only while the activity context is
        // valid. Any other string goes to ImageLoadUtil.loadImage without that check.
        if (imageUrl.startsWith("http")) {
            if (ImageLoadUtil.isContextValid(activity)) {
                Glide.with(activity).load(imageUrl).placeholder(R.drawable.bg_placeholder_square).into(imageView);
            }
        } else {
            ImageLoadUtil.loadImage(imageUrl, imageView);
        }

        // close, watch and remove_ads share onClick, while the vip text gets its own lambda so its
        // tap shows the out-of-stars toast before onVip.
        closeView.setOnClickListener(this);
        watchView.setOnClickListener(this);
        vipView.setOnClickListener(v -> onVipTextClick(rewardable, v));
        popupView.findViewById(R.id.remove_ads).setOnClickListener(this);
    }

    /**
     * Hides close, VIP and remove-ads parts and shows fl_cancle in their place, leaving the
     * auto-color action with a video icon. Watch visibility is not changed here, so it keeps the
     * layout's setting; rewardable is still stored for onWatch.
     */
    public void showAutoColorPopup(@NonNull String imageUrl, boolean rewardable) {
        this.rewardable = rewardable;
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View closeView = popupView.findViewById(R.id.close);
        View watchView = popupView.findViewById(R.id.watch);
        View cancleView = popupView.findViewById(R.id.fl_cancle);
        TextView nameNode = popupView.findViewById(R.id.name);
        ImageView imageView = popupView.findViewById(R.id.image);
        TextView btView = popupView.findViewById(R.id.bt_text);

        closeView.setVisibility(View.GONE);
        View flVip = popupView.findViewById(R.id.fl_vip);
        flVip.setVisibility(View.GONE);
        View removeAds = popupView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);
        cancleView.setVisibility(View.VISIBLE);
        nameNode.setText(R.string.auto_color_image);
        btView.setText(R.string.auto_color);
        int drawablePadding = DisplayUtil.dp2px(activity, 8.0F);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        btView.setCompoundDrawables(drawable, null, null, null);
        btView.setCompoundDrawablePadding(drawablePadding);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The picture loads through ImageRequests only while the activity context is valid; unlike
        // showRewardPopup there is no separate path for strings that do not start with "http".
        if (ImageLoadUtil.isContextValid(activity)) {
            ImageRequests.imageRequestsFor(activity).load(imageUrl).placeholder(R.drawable.bg_placeholder_square).into(imageView);
        }

        closeView.setOnClickListener(this);
        watchView.setOnClickListener(this);
        cancleView.setOnClickListener(this);
    }

    /**
     * ext hides buy_now; isBuy picks both the vip label (BuyNow or free_trial) and the message;
     * rewardable shows the watch button and adds its video icon. Example: isBuy true, rewardable
     * false, ext true shows the collection message with a BuyNow label, and neither the watch
     * button nor buy_now.
     */
    public void showBuyVipPopup(@NonNull String imageUrl, boolean rewardable, boolean isBuy, boolean ext) {
        this.rewardable = rewardable;
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View closeView = popupView.findViewById(R.id.close);
        View watchView = popupView.findViewById(R.id.watch);
        View buy = popupView.findViewById(R.id.buy_now);
        View removeAds = popupView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);

        TextView vipView = popupView.findViewById(R.id.vip);
        TextView nameNode = popupView.findViewById(R.id.name);
        ImageView imageView = popupView.findViewById(R.id.image);
        TextView btView = popupView.findViewById(R.id.bt_text);

        watchView.setVisibility(rewardable ? View.VISIBLE : View.GONE);
        final View flVip = popupView.findViewById(R.id.fl_vip);
        flVip.setVisibility(View.GONE);
        buy.setVisibility(ext ? View.GONE : View.VISIBLE);
        btView.setText(R.string.get_for_free);
        vipView.setText(isBuy ? R.string.BuyNow : R.string.free_trial);
        // The message is the same in both branches below; rewardable only decides whether the icon
        // is added.
        int buyMsg = isBuy ? R.string.collection_for_trial_vip : R.string.reward_for_trial_vip;
        if (rewardable) {
            nameNode.setText(buyMsg);
            int drawablePadding = DisplayUtil.dp2px(activity, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The icon goes in the right-hand slot here, whereas showRewardPopup puts it on the
            // left.
            btView.setCompoundDrawables(null, null, drawable, null);
            btView.setCompoundDrawablePadding(drawablePadding);
        } else {
            nameNode.setText(buyMsg);
        }

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (ImageLoadUtil.isContextValid(activity)) {
            ImageRequests.imageRequestsFor(activity).load(imageUrl).placeholder(R.drawable.bg_placeholder_square).into(imageView);
        }

        closeView.setOnClickListener(this);
        watchView.setOnClickListener(this);
        // The vip text routes through onClick in this popup, so it calls onVip(rewardable) without
        // the toast, and buy_now reaches onBuyNow.
        vipView.setOnClickListener(this);
        buy.setOnClickListener(this);

    }


    /**
     * isVideo becomes rewardable. A user that AppDataManager reports as VIP never sees the watch
     * button; otherwise it shows only when isVideo is true. Example: VIP with isVideo true still
     * gets the download-now label and icon set, but the watch button stays hidden.
     */
    public void showDownloadPopup(@NonNull String url, boolean isVideo) {
        this.rewardable = isVideo;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View closeView = popupView.findViewById(R.id.close);
        View watchView = popupView.findViewById(R.id.watch);
        View cancleView = popupView.findViewById(R.id.fl_cancle);
        TextView nameNode = popupView.findViewById(R.id.name);
        ImageView imageView = popupView.findViewById(R.id.image);
        TextView btView = popupView.findViewById(R.id.bt_text);
        if (AppDataManager.getInstance().isVip()) {
            watchView.setVisibility(View.GONE);
        } else {
            watchView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }
        // As in the auto-color popup, fl_cancle replaces close, and both the VIP and remove-ads
        // parts are hidden.
        closeView.setVisibility(View.GONE);
        View flVip = popupView.findViewById(R.id.fl_vip);
        flVip.setVisibility(View.GONE);
        View removeAds = popupView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);
        cancleView.setVisibility(View.VISIBLE);
        if (rewardable) {
            nameNode.setText(R.string.download_image);
            btView.setText(R.string.download_now);
            int drawablePadding = DisplayUtil.dp2px(activity, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            btView.setCompoundDrawables(drawable, null, null, null);
            btView.setCompoundDrawablePadding(drawablePadding);

        } else {
            nameNode.setText(R.string.download_image);
        }
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (ImageLoadUtil.isContextValid(activity)) {
            ImageRequests.imageRequestsFor(activity).load(url).placeholder(R.drawable.bg_placeholder_square).into(imageView);
        }

        closeView.setOnClickListener(this);
        watchView.setOnClickListener(this);
        cancleView.setOnClickListener(this);
    }

    /**
     * Fixed star-reward prompt with a local image and a pink video tag; only close and watch are
     * wired, and rewardable is not written, so onWatch gets the earlier value.
     */
    public void showStarRewardPopup() {
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View closeView = popupView.findViewById(R.id.close);
        View watchView = popupView.findViewById(R.id.watch);
        View removeAds = popupView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);
        TextView nameNode = popupView.findViewById(R.id.name);
        ImageView imageView = popupView.findViewById(R.id.image);
        TextView btView = popupView.findViewById(R.id.bt_text);
        View flVip = popupView.findViewById(R.id.fl_vip);
        flVip.setVisibility(View.GONE);
        ImageView imVideo = popupView.findViewById(R.id.tagVideo);
        imVideo.setImageResource(R.drawable.tag_video_pink);

        btView.setText(R.string.get_for_free);
        nameNode.setText(R.string.GetRewardStarMsg);
        int drawablePadding = DisplayUtil.dp2px(activity, 8.0F);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Icon on the right, as in showBuyVipPopup.
        btView.setCompoundDrawables(null, null, drawable, null);
        btView.setCompoundDrawablePadding(drawablePadding);
        imageView.setImageResource(R.drawable.bg_win_star);
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        closeView.setOnClickListener(this);
        watchView.setOnClickListener(this);
    }

    /**
     * Shows the VIP section with a GoVIP label whose tap goes to onGetStarsClick, toasting
     * out_of_stars before onVip. The watch label is the literal text "Get Stars" rather than a
     * string resource.
     */
    public void showGetStarsPopup(@NonNull String image) {
        // 获取PopupWindow的布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View closeView = popupView.findViewById(R.id.close);
        View watchView = popupView.findViewById(R.id.watch);
        TextView vipView = popupView.findViewById(R.id.vip);
        TextView nameNode = popupView.findViewById(R.id.name);
        ImageView imageView = popupView.findViewById(R.id.image);
        TextView btView = popupView.findViewById(R.id.bt_text);

        View flVip = popupView.findViewById(R.id.fl_vip);
        flVip.setVisibility(View.VISIBLE);

        vipView.setText(R.string.GoVIP);
        nameNode.setText(R.string.GetPictureByStarsMsg);
        btView.setText("Get Stars");

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Same http split as showRewardPopup: http strings load through Glide only while the
        // context is valid, anything else through ImageLoadUtil.loadImage.
        if (image.startsWith("http")) {
            if (ImageLoadUtil.isContextValid(activity)) {
                Glide.with(activity).load(image).placeholder(R.drawable.bg_placeholder_square).into(imageView);
            }
        } else {
            ImageLoadUtil.loadImage(image, imageView);
        }

        closeView.setOnClickListener(this);
        watchView.setOnClickListener(this);
        vipView.setOnClickListener(this::onGetStarsClick);
        // remove_ads is wired without any visibility change here, so whether it can be tapped
        // depends on the layout's default.
        popupView.findViewById(R.id.remove_ads).setOnClickListener(this);
    }

    /**
     * Shared handler for views registered with this. Each branch acts only when a popup exists,
     * dismisses it first, then calls the listener if set; ids not listed here are ignored. watch
     * and vip pass the rewardable field as it stands at tap time.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.close) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        } else if (view.getId() == R.id.watch) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onWatch(rewardable);
                }
            }
        } else if (view.getId() == R.id.vip) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onVip(rewardable);
                }
            }
        } else if (view.getId() == R.id.buy_now) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onBuyNow();
                }
            }
        } else if (view.getId() == R.id.remove_ads) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onRemoveAds();
                }
            }
        } else if (view.getId() == R.id.fl_cancle) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }

        }
    }
}
