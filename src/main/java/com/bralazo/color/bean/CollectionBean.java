/*
 * A collection of items with covers, unlock settings, a localized name and description, and its
 * item list, parsed from JSON and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the same eleven fields in the same order. The parcel carries
 * no field names, so any field that is added, removed or moved must change in both places
 * together. Nothing is validated, and any field may be null except the primitive Counts.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CollectionBean implements Parcelable {
    public String CollectionUuid;
    public String TargetUuid;
    public String UnlockType;
    /**
     * Kept as a string, unlike the integer Unlock_times on ItemInfo, so callers must parse it
     * themselves.
     */
    public String UnlockTimes;
    public String Cover;
    public String BigCover;
    /**
     * Boxed Long so that a missing timestamp stays null, which is why it is parcelled with
     * writeValue rather than writeLong.
     */
    public Long Timestamp;
    public NameBean Name;
    public NameBean Description;
    public int Counts;
    /**
     * Private with explicit accessors, unlike the public fields above; it stays null until it is
     * set or parsed.
     */
    private List<ItemInfo> ListItems;

    public String getBigCover() {
        return BigCover;
    }

    public String getCollectionUuid() {
        return CollectionUuid;
    }

    public int getCounts() {
        return Counts;
    }

    public String getCover() {
        return Cover;
    }

    public NameBean getDescription() {
        return Description;
    }

    public List<ItemInfo> getListItems() {
        return ListItems;
    }

    public NameBean getName() {
        return Name;
    }

    public String getTargetUuid() {
        return TargetUuid;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    public String getUnlockTimes() {
        return UnlockTimes;
    }

    public String getUnlockType() {
        return UnlockType;
    }

    public void setBigCover(String BigCover) {
        this.BigCover = BigCover;
    }

    public void setCollectionUuid(String CollectionUuid) {
        this.CollectionUuid = CollectionUuid;
    }

    public void setCounts(int Counts) {
        this.Counts = Counts;
    }

    public void setCover(String Cover) {
        this.Cover = Cover;
    }

    public void setDescription(NameBean Description) {
        this.Description = Description;
    }

    public void setListItems(List<ItemInfo> listItems) {
        ListItems = listItems;
    }

    public void setName(NameBean Name) {
        this.Name = Name;
    }

    public void setTargetUuid(String TargetUuid) {
        this.TargetUuid = TargetUuid;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }

    public void setUnlockTimes(String UnlockTimes) {
        this.UnlockTimes = UnlockTimes;
    }

    public void setUnlockType(String UnlockType) {
        this.UnlockType = UnlockType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CollectionUuid);
        dest.writeString(this.TargetUuid);
        dest.writeString(this.UnlockType);
        dest.writeString(this.UnlockTimes);
        dest.writeString(this.Cover);
        dest.writeString(this.BigCover);
        // writeValue stores a type tag before the value and accepts null, which writeLong could
        // not; the matching readValue cast restores it.
        dest.writeValue(this.Timestamp);
        // NameBean must be Parcelable for this call; it is read back using NameBean's class
        // loader.
        dest.writeParcelable(this.Name, flags);
        dest.writeParcelable(this.Description, flags);
        dest.writeInt(this.Counts);
        // A null list is written as a -1 length, and createTypedArrayList turns that back into
        // null, not into an empty list.
        dest.writeTypedList(this.ListItems);
    }

    public CollectionBean() {
    }

    protected CollectionBean(Parcel in) {
        this.CollectionUuid = in.readString();
        this.TargetUuid = in.readString();
        this.UnlockType = in.readString();
        this.UnlockTimes = in.readString();
        this.Cover = in.readString();
        this.BigCover = in.readString();
        this.Timestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.Name = in.readParcelable(NameBean.class.getClassLoader());
        this.Description = in.readParcelable(NameBean.class.getClassLoader());
        this.Counts = in.readInt();
        this.ListItems = in.createTypedArrayList(ItemInfo.CREATOR);
    }

    public static final Parcelable.Creator<CollectionBean> CREATOR = new Parcelable.Creator<CollectionBean>() {
        @Override
        public CollectionBean createFromParcel(Parcel source) {
            return new CollectionBean(source);
        }

        @Override
        public CollectionBean[] newArray(int size) {
            return new CollectionBean[size];
        }
    };
}
