/*
 * Lets a picked picture's row id, media-store id and file path pass between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order (long, long,
 * string); changing one without the other mixes the fields up.
 */
package com.pellezo.card.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A picture of the phone's media store picked by the user. */
public class LocalImageItem implements Parcelable {
    public long id;
    public long mediaId;
    public String path;

    /**
     * Used to build items directly, alongside the Parcel constructor.
     */
    public LocalImageItem() {
    }

    protected LocalImageItem(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalImageItem> CREATOR = new Creator<LocalImageItem>() {
        @Override
        public LocalImageItem createFromParcel(Parcel in) {
            return new LocalImageItem(in);
        }

        @Override
        public LocalImageItem[] newArray(int size) {
            return new LocalImageItem[size];
        }
    };
}
