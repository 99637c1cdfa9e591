/*
 * Keeps the star balance in preferences under two keys, a regular count and a VIP count. The VIP
 * count is only added to totals and spent while AppDataManager reports VIP. Spending drains the
 * VIP count before the regular count and floors the balances at zero.
 */
package app.util;

import android.content.Context;

import com.bralazo.color.AppDataManager;

public class StarCounter {

    /**
     * Credits only the regular count, which is read with a default of 0.
     */
    public static void addStars(int cnt) {
        int v = (int) PrefsUtil.get(AppDataManager.getInstance().getContext(), "star_count_tag", 0);
        PrefsUtil.put(AppDataManager.getInstance().getContext(), "star_count_tag", v + cnt);
    }

    public static void spendStars(int cnt) {
        if (AppDataManager.getInstance().isVip()) {
            int vipVal = (int) PrefsUtil.get(AppDataManager.getInstance().getContext(), "vip_star_count_tag", 0);
            if (vipVal >= cnt) {
                PrefsUtil.put(AppDataManager.getInstance().getContext(), "vip_star_count_tag", vipVal - cnt);
            } else {
                PrefsUtil.put(AppDataManager.getInstance().getContext(), "vip_star_count_tag", 0);
                int starVal = (int) PrefsUtil.get(AppDataManager.getInstance().getContext(), "star_count_tag", 0);
                // Only the part the VIP balance could not cover comes off regular stars: with VIP
                // 5 and regular 10, spending 8 leaves VIP 0 and regular 7.
                starVal -= cnt - vipVal;
                if (starVal <= 0) starVal = 0;
                PrefsUtil.put(AppDataManager.getInstance().getContext(), "star_count_tag", starVal);
            }
        } else {
            int starVal = (int) PrefsUtil.get(AppDataManager.getInstance().getContext(), "star_count_tag", 0);
            starVal -= cnt;
            if (starVal <= 0) starVal = 0;
            PrefsUtil.put(AppDataManager.getInstance().getContext(), "star_count_tag", starVal);
        }
    }

    /**
     * Non-VIP users see only regular stars, even if a VIP balance is stored.
     */
    public static int getTotalStars(Context context) {
        int s = (int) PrefsUtil.get(context, "star_count_tag", 0);
        int vs = 0;
        if (AppDataManager.getInstance().isVip()) {
            vs = (int) PrefsUtil.get(context, "vip_star_count_tag", 0);
        }
        return s + vs;
    }

    public static boolean hasTwentyStars() {
        return getTotalStars(AppDataManager.getInstance().getContext()) >= 20;
    }

    public static boolean hasTenStars() {
        return getTotalStars(AppDataManager.getInstance().getContext()) >= 10;
    }

    /**
     * hasTenStars and hasTwentyStars are this same check with fixed counts.
     */
    public static boolean hasStars(int cnt) {
        return getTotalStars(AppDataManager.getInstance().getContext()) >= cnt;
    }
}
