/*
 * Parcelable link of a popup item: the text shown and, from url_info, where it leads.
 */
package com.m3839.sdk.paid.internal.fcm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Three strings are parcelled in field order. The constructor that takes a Parcel and
 * writeToParcel must change together.
 */
public class LinkConfig implements Parcelable {
    public String name;
    public String url;
    public String target;

    public LinkConfig(String name, String url, String target) {
        this.name = name;
        this.url = url;
        this.target = target;
    }

    /**
     * Reads name, url and target in writeToParcel's order; swapping either side would silently mix
     * the fields up.
     */
    protected LinkConfig(Parcel in) {
        name = in.readString();
        url = in.readString();
        target = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(target);
    }

    /**
     * readParcelable finds this field to rebuild the link that an FcmPopupConfig carries.
     */
    public static final Creator<LinkConfig> CREATOR = new Creator<LinkConfig>() {
        @Override
        public LinkConfig createFromParcel(Parcel in) {
            return new LinkConfig(in);
        }

        @Override
        public LinkConfig[] newArray(int size) {
            return new LinkConfig[size];
        }
    };
}
