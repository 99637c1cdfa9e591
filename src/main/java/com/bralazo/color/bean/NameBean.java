/*
 * Holds one text in eighteen language variants and picks the one that matches the device locale.
 * getTranslate reads the first preferred locale (LocaleList on API 24 and up, Locale.getDefault
 * before that), maps its language code to a field, and falls back to en when that field is empty.
 * Instances also travel between Android components as a Parcelable, so writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order.
 */
package com.bralazo.color.bean;

import android.os.Build;
import android.os.LocaleList;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class NameBean implements Parcelable {

    /**
     * Gson maps the hyphenated JSON key to this field, because a hyphen cannot appear in a Java
     * identifier; zh-Hant below works the same way.
     */
    @SerializedName("zh-Hans")
    public String zhHans;

    public String en;


    @SerializedName("zh-Hant")
    public String zhHant;

    public String ru;


    public String fr;

    public String es;

    public String de;

    public String ja;

    public String ko;

    public String it;

    public String pt;

    public String hi;

    public String ar;

    public String id;

    public String nl;

    public String pl;

    public String sv;

    public String uk;


    /**
     * Returns the language and country of the first locale the user prefers; the country is an
     * empty string when the locale has no region.
     */
    private Pair<String, String> getCurrentLanguageCode() {
        Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault();
        String languageCode = locale.getLanguage(); // 获取语言代码
        String regionCode = locale.getCountry();   // 获取地区代码

        return new Pair<>(languageCode, regionCode);
    }

    /**
     * Picks the field for the device's language code. For example, de-AT returns de, while tr-TR
     * falls into the default branch and returns en. The result can still be null if en itself was
     * never filled.
     */
    public String getTranslate() {
        String translate;

        Pair<String, String> currentLanguage = getCurrentLanguageCode();
        String currentLanguageCode = currentLanguage.first.toLowerCase();


        switch (currentLanguageCode) {
            case "zh":
                // Only region CN selects Simplified Chinese; zh-TW, zh-HK and a bare zh with an
                // empty country all select zhHant.
                if ("CN".equalsIgnoreCase(currentLanguage.second)) {
                    translate = zhHans;
                } else {
                    translate = zhHant;
                }
                break;
            case "ru":
                translate = ru;
                break;
            case "fr":
                translate = fr;
                break;
            case "es":
                translate = es;
                break;
            case "de":
                translate = de;
                break;
            case "ja":
                translate = ja;
                break;
            case "ko":
                translate = ko;
                break;
            case "it":
                translate = it;
                break;
            case "pt":
                translate = pt;
                break;
            case "hi":
                translate = hi;
                break;
            case "ar":
                translate = ar;
                break;
            // Android reports Indonesian by its legacy code "in".
            case "in":
            case "id":
                translate = id;
                break;
            case "nl":
                translate = nl;
                break;
            case "pl":
                translate = pl;
                break;
            case "sv":
                translate = sv;
                break;
            case "uk":
                translate = uk;
                break;
            case "en":
            default:
                translate = en;
                break;
        }

        // A recognised language whose text is null or "", such as an unset ru, falls back to en
        // instead of showing nothing.
        if (TextUtils.isEmpty(translate)) {
            translate = en;
        }

        return translate;
    }


    public NameBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string is written in a fixed order that the Parcel constructor reads back one for
        // one, so a new field must be added at the same position in both.
        dest.writeString(this.zhHans);
        dest.writeString(this.en);
        dest.writeString(this.zhHant);
        dest.writeString(this.ru);
        dest.writeString(this.fr);
        dest.writeString(this.es);
        dest.writeString(this.de);
        dest.writeString(this.ja);
        dest.writeString(this.ko);
        dest.writeString(this.it);
        dest.writeString(this.pt);
        dest.writeString(this.hi);
        dest.writeString(this.ar);
        dest.writeString(this.id);
        dest.writeString(this.nl);
        dest.writeString(this.pl);
        dest.writeString(this.sv);
        dest.writeString(this.uk);
    }

    protected NameBean(Parcel in) {
        this.zhHans = in.readString();
        this.en = in.readString();
        this.zhHant = in.readString();
        this.ru = in.readString();
        this.fr = in.readString();
        this.es = in.readString();
        this.de = in.readString();
        this.ja = in.readString();
        this.ko = in.readString();
        this.it = in.readString();
        this.pt = in.readString();
        this.hi = in.readString();
        this.ar = in.readString();
        this.id = in.readString();
        this.nl = in.readString();
        this.pl = in.readString();
        this.sv = in.readString();
        this.uk = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild NameBean instances and arrays from a Parcel, including when
     * ThemeBean reads its Name and Description.
     */
    public static final Creator<NameBean> CREATOR = new Creator<NameBean>() {
        @Override
        public NameBean createFromParcel(Parcel source) {
            return new NameBean(source);
        }

        @Override
        public NameBean[] newArray(int size) {
            return new NameBean[size];
        }
    };
}
