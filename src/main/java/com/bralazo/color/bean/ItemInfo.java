/*
 * One art item: an id, an art data reference, a timestamp, two preview paths, unlock settings, a
 * click count and a transparency flag. It is parsed into public fields and passed between
 * components as a Parcelable. CategoryBean, CollectionBean and the daily responses hold lists of
 * it and parcel those lists through CREATOR.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfo implements Parcelable {

    public String Uuid;
    public String Art_data;
    public long Timestamp;
    public String Art_complete_preview_l;
    public String Art_cover_preview_l;
    public String Unlock_type_android;
    public String Art_type;
    public int Clicks;
    public int Unlock_times;
    public boolean Transparent;

    public boolean isGif() {
        // Checks the cover preview first and stops if it ends in .gif, so a "a.gif" cover with a
        // null complete preview returns true, while a "a.png" cover with a null one throws
        // NullPointerException.
        return Art_cover_preview_l.endsWith(".gif") || Art_complete_preview_l.endsWith(".gif");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Uuid);
        dest.writeString(this.Art_data);
        dest.writeLong(this.Timestamp);
        dest.writeString(this.Art_complete_preview_l);
        dest.writeString(this.Art_cover_preview_l);
        dest.writeString(this.Unlock_type_android);
        dest.writeString(this.Art_type);
        dest.writeInt(this.Clicks);
        dest.writeInt(this.Unlock_times);
        // The flag travels as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte(this.Transparent ? (byte) 1 : (byte) 0);
    }

    public ItemInfo() {
    }

    protected ItemInfo(Parcel in) {
        this.Uuid = in.readString();
        this.Art_data = in.readString();
        this.Timestamp = in.readLong();
        this.Art_complete_preview_l = in.readString();
        this.Art_cover_preview_l = in.readString();
        this.Unlock_type_android = in.readString();
        this.Art_type = in.readString();
        this.Clicks = in.readInt();
        this.Unlock_times = in.readInt();
        this.Transparent = in.readByte() != 0;
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel source) {
            return new ItemInfo(source);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
