/*
 * Parcelable pair of a close button's show flag and func string, so it can travel inside the popup
 * list put into an Intent.
 */
package com.m3839.sdk.paid.internal.fcm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseButtonConfig implements Parcelable {
    public boolean show;
    public String func;
    public CloseButtonConfig(boolean show, String func) {
        this.show = show;
        this.func = func;
    }
    /**
     * Reads in exactly the order writeToParcel writes: show as a byte, where non-zero means true,
     * then func. The two methods must change together.
     */
    protected CloseButtonConfig(Parcel in) {
        show = in.readByte() != 0;
        func = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeString(func);
    }

    public static final Creator<CloseButtonConfig> CREATOR = new Creator<CloseButtonConfig>() {
        @Override
        public CloseButtonConfig createFromParcel(Parcel in) {
            return new CloseButtonConfig(in);
        }

        @Override
        public CloseButtonConfig[] newArray(int size) {
            return new CloseButtonConfig[size];
        }
    };
}
