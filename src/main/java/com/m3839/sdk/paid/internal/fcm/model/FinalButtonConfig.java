/*
 * Parcelable final button of a popup item: its time, the action it runs and, when given, a url and
 * target.
 */
package com.m3839.sdk.paid.internal.fcm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * time is written first with writeInt, so a reader must call readInt before the three strings, or
 * every field shifts.
 */
public class FinalButtonConfig implements Parcelable {
    public int time;
    public String func;
    public String url;
    public String target;

    /**
     * Short form for a final button with no link, so url and target stay null.
     */
    public FinalButtonConfig(int time, String func) {
        this(time, func, null, null);
    }

    public FinalButtonConfig(int time, String func, String url, String target) {
        this.time = time;
        this.func = func;
        this.url = url;
        this.target = target;
    }

    /**
     * Arguments are evaluated left to right, so readInt runs before the three readString calls,
     * matching the order writeToParcel uses.
     */
    protected FinalButtonConfig(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(func);
        dest.writeString(url);
        dest.writeString(target);
    }

    /**
     * readParcelable finds this field when FcmPopupConfig restores its finalButton from a Parcel.
     */
    public static final Creator<FinalButtonConfig> CREATOR = new Creator<FinalButtonConfig>() {
        @Override
        public FinalButtonConfig createFromParcel(Parcel in) {
            return new FinalButtonConfig(in);
        }

        @Override
        public FinalButtonConfig[] newArray(int size) {
            return new FinalButtonConfig[size];
        }
    };
}
