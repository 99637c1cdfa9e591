/*
 * Describes one theme of pictures: identity, author, cover, background, a localized name and
 * description, and its list of items, carried between Android components as a Parcelable.
 * getTranslateName takes a NameBean and returns the text for the current locale, using a shorter
 * language table than NameBean.getTranslate. writeToParcel and the Parcel constructor handle the
 * fields in the same order, and that order differs from the declaration order.
 */
package com.bralazo.color.bean;

import android.os.Build;
import android.os.LocaleList;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import java.util.List;
import java.util.Locale;

public class ThemeBean implements Parcelable {
    public String ThemeUuid;

    public String ProductId;

    public String Author;
    public String Cover;
    public NameBean Name;
    public NameBean Description;
    public String Background;
    public long Timestamp;
    public int Counts;
    /**
     * Unlike the other fields, this one is private and reached through getList and setList. Java
     * keeps field names and type names apart, so the field name List does not hide the
     * java.util.List type.
     */
    private List<ItemInfo> List;

    private Pair<String, String> getCurrentLanguageCode() {
        Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault();
        String languageCode = locale.getLanguage(); // 获取语言代码
        String regionCode = locale.getCountry();   // 获取地区代码

        return new Pair<>(languageCode, regionCode);
    }

    /**
     * Handles only zh, de and ru, so every other language returns en, including ones NameBean has
     * fields for, such as fr. Every zh locale gets zhHans here, so zh-TW returns Simplified
     * Chinese text. nameBean must be non-null because its fields are read directly.
     */
    public String getTranslateName(NameBean nameBean) {

        Pair<String, String> currentLanguage = getCurrentLanguageCode();
        String currentLanguageCode = currentLanguage.first.toLowerCase();

        // Every switch branch replaces this starting value; the fallback that actually applies is
        // the empty check after the switch.
        String translate = nameBean.en;


        switch (currentLanguageCode) {
            case "zh":
                translate = nameBean.zhHans;
                break;
            case "de":
                translate = nameBean.de;
                break;
            case "ru":
                translate = nameBean.ru;
                break;

            case "en":
            default:
                translate = nameBean.en;
                break;
        }

        // Covers a null or empty translation; for example, de-DE with nameBean.de unset returns
        // nameBean.en.
        if (TextUtils.isEmpty(translate)) {
            translate = nameBean.en;
        }

        return translate;
    }

    public List<ItemInfo> getList() {
        return List;
    }

    public void setList(List<ItemInfo> list) {
        List = list;
    }

    public ThemeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ThemeUuid);
        dest.writeString(this.ProductId);
        dest.writeString(this.Author);
        dest.writeString(this.Cover);
        dest.writeString(this.Background);
        dest.writeLong(this.Timestamp);
        // writeParcelable stores the class name ahead of the NameBean data, and readParcelable
        // needs NameBean's class loader to resolve that class again. A null Name is written as
        // null and read back as null.
        dest.writeParcelable(this.Name, flags);
        dest.writeParcelable(this.Description, flags);
        dest.writeInt(this.Counts);
        dest.writeTypedList(this.List);
    }

    protected ThemeBean(Parcel in) {
        this.ThemeUuid = in.readString();
        this.ProductId = in.readString();
        this.Author = in.readString();
        this.Cover = in.readString();
        this.Background = in.readString();
        this.Timestamp = in.readLong();
        this.Name = in.readParcelable(NameBean.class.getClassLoader());
        this.Description = in.readParcelable(NameBean.class.getClassLoader());
        this.Counts = in.readInt();
        this.List = in.createTypedArrayList(ItemInfo.CREATOR);
    }

    public static final Creator<ThemeBean> CREATOR = new Creator<ThemeBean>() {
        @Override
        public ThemeBean createFromParcel(Parcel source) {
            return new ThemeBean(source);
        }

        @Override
        public ThemeBean[] newArray(int size) {
            return new ThemeBean[size];
        }
    };
}
