/*
 * One row of a date-grouped daily list: a date header, an item, or an ad slot marked by date -1.
 */
package com.bralazo.color.bean;

public class DailySortItem {

    private long date;
    private ItemInfo dailyItem;

    public DailySortItem(long date) {
        this.date = date;
    }

    public DailySortItem(ItemInfo dailyItem) {
        this.dailyItem = dailyItem;
    }

    public ItemInfo getDailyItem() {
        return dailyItem;
    }

    public long getDate() {
        return date;
    }

    /**
     * A null ItemInfo leaves date at 0, so that row also counts as a title.
     */
    public boolean isTitle() {
        return dailyItem == null && date != -1;
    }

    public boolean isAd() {
        return date == -1;
    }
}
