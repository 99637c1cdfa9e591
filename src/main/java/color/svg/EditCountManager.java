/*
 * Keeps two spendable allowances, buckets and tips, in preferences. Each allowance has a regular
 * pool, which defaults to 2 buckets or 1 tip when nothing is stored, and a VIP pool, which
 * defaults to 0. Consuming takes from the VIP pool first and then from the regular pool, and the
 * getters report the sum of both pools. The static adders top up only the regular pools through
 * the app-wide context, while instance methods use the context given to the constructor.
 */
package color.svg;

import android.content.Context;
import android.util.Log;

import app.util.PrefsUtil;

import com.bralazo.color.AppDataManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditCountManager {

    private Context context;

    public EditCountManager(Context context) {
        this.context = context;
    }

    /**
     * Adds count to the stored regular bucket pool, taking the default when nothing is stored. For
     * example, adding 3 with nothing stored writes 5, and a negative count lowers the total by
     * that much.
     */
    public static void addBucketCount(int count) {
        Log.d("lucky", "addBuckets : " + count);
        int orgBucket = (int) PrefsUtil.get(AppDataManager.getInstance().getContext(), EditCountManager.SP_BUCKET_COUNT, DEFAULT_MAX_BUCKET_COUNT);
        PrefsUtil.put(AppDataManager.getInstance().getContext(), EditCountManager.SP_BUCKET_COUNT, orgBucket + count);
    }

    /**
     * Same pattern for tips: adding 2 with nothing stored writes 1 + 2 = 3.
     */
    public static void addTipCount(int count) {
        int orgTip = (int) PrefsUtil.get(AppDataManager.getInstance().getContext(), EditCountManager.SP_TIP_COUNT, DEFAULT_MAX_TIP_COUNT);
        PrefsUtil.put(AppDataManager.getInstance().getContext(), EditCountManager.SP_TIP_COUNT, orgTip + count);
    }

    /**
     * Groups items by label, keeping labels in first-seen order and items in input order within
     * each list. For example, labels A, B, A give {A: [first, third], B: [second]}, and an empty
     * input gives an empty map.
     */
    public LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> groupByCategory(ArrayList<PathItem> paths) {
        LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> map = new LinkedHashMap<>();
        for (PathItem path : paths) {
            String category = path.getLabel();
            CopyOnWriteArrayList<PathItem> copyOnWriteArrayList = map.get(category);
            if (copyOnWriteArrayList == null) {
                copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                copyOnWriteArrayList.add(path);
                map.put(category, copyOnWriteArrayList);
            } else {
                copyOnWriteArrayList.add(path);
            }
        }
        return map;
    }

    public boolean isVip() {
        return AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isVip();
    }

    /**
     * Returns true if one unit was spent and false only when both pools are at zero. With VIP 1
     * and regular 2, the first call takes VIP to 0, and the next call takes regular from 2 to 1.
     */
    public boolean consumeBucket() {
        int vipOrgCount = getVipBucketCount();
        if (vipOrgCount > 0) {
            vipOrgCount--;
            PrefsUtil.put(AppDataManager.getInstance().getContext(), EditCountManager.SP_VIP_BUCKET_COUNT, vipOrgCount);
            return true;
        }

        // Because of the default, the first regular spend on a fresh install stores 1.
        int orgCount = (int) PrefsUtil.get(context, EditCountManager.SP_BUCKET_COUNT, DEFAULT_MAX_BUCKET_COUNT);
        if (orgCount > 0) {
            orgCount--;
            PrefsUtil.put(context, EditCountManager.SP_BUCKET_COUNT, orgCount);
            return true;
        }

        return false;
    }

    /**
     * Mirrors consumeBucket for tips, so with nothing stored the first call stores 0 and the
     * second returns false.
     */
    public boolean consumeTip() {
        int vipOrgCount = getVipTipCount();
        if (vipOrgCount > 0) {
            vipOrgCount--;
            PrefsUtil.put(AppDataManager.getInstance().getContext(), EditCountManager.SP_VIP_TIP_COUNT, vipOrgCount);
            return true;
        }

        int orgCount = (int) PrefsUtil.get(context, EditCountManager.SP_TIP_COUNT, DEFAULT_MAX_TIP_COUNT);
        if (orgCount > 0) {
            orgCount--;
            PrefsUtil.put(context, EditCountManager.SP_TIP_COUNT, orgCount);
            return true;
        }

        return false;
    }

    /**
     * With nothing stored this returns 2 + 0 = 2.
     */
    public int getBucketCount() {
        Log.d("lucky", "(int) SPUtils.get(context, SP_BUCKET_COUNT, DEFAULT_MAX_BUCKET_COUNT) : " + (int) PrefsUtil.get(context, SP_BUCKET_COUNT, DEFAULT_MAX_BUCKET_COUNT));
        Log.d("lucky", "(int) SPUtils.get(context, VIP_BUCKET_COUNT, 0) : " + (int) PrefsUtil.get(context, SP_VIP_BUCKET_COUNT, 0));
        return (int) PrefsUtil.get(context, SP_BUCKET_COUNT, DEFAULT_MAX_BUCKET_COUNT)
                + (int) PrefsUtil.get(context, SP_VIP_BUCKET_COUNT, 0);
    }

    /**
     * With nothing stored this returns 1 + 0 = 1.
     */
    public int getTipCount() {
        return (int) PrefsUtil.get(context, SP_TIP_COUNT, DEFAULT_MAX_TIP_COUNT)
                + (int) PrefsUtil.get(context, SP_VIP_TIP_COUNT, 0);
    }


    public int getVipBucketCount() {
        return (int) PrefsUtil.get(context, SP_VIP_BUCKET_COUNT, 0);
    }

    public int getVipTipCount() {
        return (int) PrefsUtil.get(context, SP_VIP_TIP_COUNT, 0);
    }

    /**
     * Starting regular allowance, used only as the fallback when the preference key is absent.
     */
    public static final int DEFAULT_MAX_BUCKET_COUNT = 2;

    public static final int DEFAULT_MAX_TIP_COUNT = 1;

    /**
     * The regular and VIP pools live under separate keys, so topping up one never touches the
     * other.
     */
    private static final String SP_BUCKET_COUNT = "edit_bucket_count";

    private static final String SP_VIP_BUCKET_COUNT = "vip_edit_bucket_count";

    private static final String SP_TIP_COUNT = "edit_tip_count";

    private static final String SP_VIP_TIP_COUNT = "vip_edit_tip_count";
}
