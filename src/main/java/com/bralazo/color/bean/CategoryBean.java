/*
 * A category of items that can be parsed from JSON and passed between Android components as a
 * Parcelable. Identity rests only on CategoryUuid, through equals and hashCode, so categories can
 * be deduplicated in sets or maps. The item list is replaced with setList or grown with addItems,
 * and it travels through the parcel together with the name, count, timestamp and localized names.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class CategoryBean implements Parcelable {
    public String Name;
    public String CategoryUuid;
    /**
     * Named List, which hides the java.util.List type inside this class, so every other use spells
     * out java.util.List.
     */
    private List<ItemInfo> List;
    public int Counts;
    public long Timestamp;
    public LocalizationBean Localization;

    /**
     * Appends only when a list already exists; on a category whose list is null, the new items are
     * dropped rather than stored.
     */
    public void addItems(java.util.List<ItemInfo> sortList) {
        if (List != null && sortList != null)
            List.addAll(sortList);
    }

    @Override
    public boolean equals(Object obj) {
        // Two categories are equal when their CategoryUuid strings match, or are both null; every
        // other field is ignored.
        return obj instanceof CategoryBean && Objects.equals(((CategoryBean) obj).CategoryUuid, CategoryUuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hashCode(CategoryUuid);
    }

    public java.util.List<ItemInfo> getSortList() {
        return List;
    }

    public void setList(java.util.List<ItemInfo> list) {
        List = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        dest.writeString(this.CategoryUuid);
        dest.writeInt(this.Counts);
        dest.writeLong(this.Timestamp);
        dest.writeTypedList(this.List);
        dest.writeParcelable(this.Localization, flags);
    }

    public CategoryBean() {
    }

    protected CategoryBean(Parcel in) {
        this.Name = in.readString();
        this.CategoryUuid = in.readString();
        this.Counts = in.readInt();
        this.Timestamp = in.readLong();
        this.List = in.createTypedArrayList(ItemInfo.CREATOR);
        this.Localization = in.readParcelable(LocalizationBean.class.getClassLoader());
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}
