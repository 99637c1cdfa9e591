/*
 * Holds one name in up to eighteen language forms, parsed from JSON and passed between components
 * as a Parcelable, and picks the form that matches the device language. getTranslate reads the
 * device's primary locale and maps its language code to a field, with Chinese split by country
 * into simplified and traditional. It falls back to English when the code is unknown or the chosen
 * field is empty. The parcel methods write and read all eighteen fields in one fixed order.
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

public class LocalizationBean implements Parcelable {
    public String en;
    /**
     * Only the Chinese fields carry a Name_ prefix in their keys; the rest bind by bare field
     * name, such as en or ru.
     */
    @SerializedName("Name_zh-Hans")
    public String zhHans;
    @SerializedName("Name_zh-Hant")
    public String zhHant;
    public String ru;
    public String fr;
    public String es;
    public String de;
    public String ja;
    public String ko;
    public String it;
    public String pt;
    public String ar;
    public String hi;
    public String id;
    public String nl;
    public String pl;
    public String sv;
    public String uk;

    /**
     * For zh_CN the result is zhHans; for zh_TW, zh_HK or a zh locale with no country it is
     * zhHant; for fr_CA with fr empty it falls through to en.
     */
    public String getTranslate() {
        Pair<String, String> language = getCurrentLanguageCode();
        String languageCode = language.first.toLowerCase();
        String name;
        switch (languageCode) {
            case "zh":
                // Only an exact CN country, in any letter case, selects simplified script; every
                // other country selects traditional.
                name = "CN".equalsIgnoreCase(language.second) ? zhHans : zhHant;
                break;
            case "en":
                name = en;
                break;
            case "ru":
                name = ru;
                break;
            case "fr":
                name = fr;
                break;
            case "es":
                name = es;
                break;
            case "de":
                name = de;
                break;
            case "ja":
                name = ja;
                break;
            case "ko":
                name = ko;
                break;
            case "it":
                name = it;
                break;
            case "pt":
                name = pt;
                break;
            case "ar":
                name = ar;
                break;
            case "hi":
                name = hi;
                break;
            // Android reports Indonesian by its legacy code "in".
            case "in":
            case "id":
                name = id;
                break;
            case "nl":
                name = nl;
                break;
            case "pl":
                name = pl;
                break;
            case "sv":
                name = sv;
                break;
            case "uk":
                name = uk;
                break;
            // Any language without its own field, such as th, uses English.
            default:
                name = en;
                break;
        }
        // Empty or null translations fall back to en, which may itself be null, so the method can
        // return null.
        return TextUtils.isEmpty(name) ? en : name;
    }

    private Pair<String, String> getCurrentLanguageCode() {
        Locale locale;
        // From Android N onward, the first entry of the user's ordered locale list is used; older
        // versions have only the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        return new Pair<>(language, country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.zhHans);
        dest.writeString(this.zhHant);
        dest.writeString(this.ru);
        dest.writeString(this.fr);
        dest.writeString(this.es);
        dest.writeString(this.de);
        dest.writeString(this.ja);
        dest.writeString(this.ko);
        dest.writeString(this.it);
        dest.writeString(this.pt);
        dest.writeString(this.ar);
        dest.writeString(this.hi);
        dest.writeString(this.id);
        dest.writeString(this.nl);
        dest.writeString(this.pl);
        dest.writeString(this.sv);
        dest.writeString(this.uk);
    }

    public LocalizationBean() {
    }

    protected LocalizationBean(android.os.Parcel in) {
        this.en = in.readString();
        this.zhHans = in.readString();
        this.zhHant = in.readString();
        this.ru = in.readString();
        this.fr = in.readString();
        this.es = in.readString();
        this.de = in.readString();
        this.ja = in.readString();
        this.ko = in.readString();
        this.it = in.readString();
        this.pt = in.readString();
        this.ar = in.readString();
        this.hi = in.readString();
        this.id = in.readString();
        this.nl = in.readString();
        this.pl = in.readString();
        this.sv = in.readString();
        this.uk = in.readString();
    }

    public static final Creator<LocalizationBean> CREATOR = new Creator<LocalizationBean>() {
        @Override
        public LocalizationBean createFromParcel(android.os.Parcel source) {
            return new LocalizationBean(source);
        }

        @Override
        public LocalizationBean[] newArray(int size) {
            return new LocalizationBean[size];
        }
    };
}
