/*
 * Picture catalog response holding lists of categories, themes and collections, a shared picture
 * prefix, a status flag, a message and a timestamp, and passed between Android components as a
 * Parcelable. The Parcel constructor must read the fields in the same order writeToParcel writes
 * them, and that order differs from the declaration order.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PictureData implements Parcelable {

    public String ResultMessage;

    public long Timestamp;
    public String PicturePrefix;
    public boolean isSuccess;

    public List<CollectionBean> Collection;

    public List<ThemeBean> Theme;

    public List<CategoryBean> Category;

    public PictureData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a single byte, 1 for true and 0 for false, and the constructor
        // reads any non-zero byte back as true.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.ResultMessage);
        dest.writeLong(this.Timestamp);
        // writeTypedList records the list size and then each element; the matching
        // createTypedArrayList call rebuilds an ArrayList through the element type's CREATOR.
        dest.writeTypedList(this.Category);
        dest.writeString(this.PicturePrefix);
        dest.writeTypedList(this.Theme);
        dest.writeTypedList(this.Collection);
    }

    protected PictureData(Parcel in) {
        this.isSuccess = in.readByte() != 0;
        this.ResultMessage = in.readString();
        this.Timestamp = in.readLong();
        this.Category = in.createTypedArrayList(CategoryBean.CREATOR);
        this.PicturePrefix = in.readString();
        this.Theme = in.createTypedArrayList(ThemeBean.CREATOR);
        this.Collection = in.createTypedArrayList(CollectionBean.CREATOR);
    }

    public static final Creator<PictureData> CREATOR = new Creator<PictureData>() {
        @Override
        public PictureData createFromParcel(Parcel source) {
            return new PictureData(source);
        }

        @Override
        public PictureData[] newArray(int size) {
            return new PictureData[size];
        }
    };
}
