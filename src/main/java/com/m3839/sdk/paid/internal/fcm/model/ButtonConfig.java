/*
 * Parcelable popup button: its label, the action it runs (func) and, when given, a url and target.
 */
package com.m3839.sdk.paid.internal.fcm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and mutable. writeToParcel and the Parcel constructor must keep the same
 * order: name, func, url, target.
 */
public class ButtonConfig implements Parcelable {
    public String name;
    public String func;
    public String url;
    public String target;

    /**
     * Short form for a button with no link, so url and target stay null.
     */
    public ButtonConfig(String name, String func) {
        this(name, func, null, null);
    }

    public ButtonConfig(String name, String func, String url, String target) {
        this.name = name;
        this.func = func;
        this.url = url;
        this.target = target;
    }

    /**
     * Java evaluates the this(...) arguments left to right, so the four readString calls take
     * name, func, url and target in the order writeToParcel wrote them.
     */
    protected ButtonConfig(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(func);
        dest.writeString(url);
        dest.writeString(target);
    }

    /**
     * Parcel readers such as createTypedArrayList in FcmPopupConfig use this to rebuild the button
     * list.
     */
    public static final Creator<ButtonConfig> CREATOR = new Creator<ButtonConfig>() {
        @Override
        public ButtonConfig createFromParcel(Parcel in) {
            return new ButtonConfig(in);
        }

        @Override
        public ButtonConfig[] newArray(int size) {
            return new ButtonConfig[size];
        }
    };
}
