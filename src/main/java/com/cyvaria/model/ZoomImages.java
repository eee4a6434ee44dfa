/*
 * Image and thumbnail pair made Parcelable so it can be passed between Android components;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.cyvaria.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoomImages implements Parcelable {
    public String image, thumb_image;

    public ZoomImages(String img, String timg) {
        this.image = img;
        this.thumb_image = timg;
    }

    /**
     * Reads image first and then thumb_image, the order writeToParcel writes them; changing one
     * side alone swaps the two values.
     */
    public ZoomImages(Parcel source) {
        image = source.readString();
        thumb_image = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.thumb_image);
    }

    /**
     * Android looks up the static CREATOR field by name to rebuild instances from a Parcel;
     * newArray supplies typed arrays of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ZoomImages createFromParcel(Parcel in) {
            return new ZoomImages(in);
        }

        @Override
        public ZoomImages[] newArray(int size) {
            return new ZoomImages[size];
        }
    };
}
