/*
 * One popup or countdown item of a heartbeat reply, filled by FcmConfig. Parcelable, since
 * FcmManager hands a list of them to HykbFcmActivity in an Intent. type 1 is a popup screen, type 2
 * a floating tip; moment is the remaining second at which a countdown item falls due.
 */
package com.m3839.sdk.paid.internal.fcm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FcmPopupConfig implements Parcelable {
    public int type;
    public int onlyFirst;
    public int moment;
    public String title;
    public String content;
    public List<String> tips;
    public LinkConfig link;
    public List<ButtonConfig> buttons;
    public FinalButtonConfig finalButton;
    public CloseButtonConfig closeButton;

    public FcmPopupConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected FcmPopupConfig(Parcel in) {
        type = in.readInt();
        onlyFirst = in.readInt();
        moment = in.readInt();
        title = in.readString();
        content = in.readString();
        tips = in.createStringArrayList();
        link = in.readParcelable(LinkConfig.class.getClassLoader());
        buttons = in.createTypedArrayList(ButtonConfig.CREATOR);
        finalButton = in.readParcelable(FinalButtonConfig.class.getClassLoader());
        closeButton = in.readParcelable(CloseButtonConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(onlyFirst);
        dest.writeInt(moment);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeStringList(tips);
        dest.writeParcelable(link, flags);
        dest.writeTypedList(buttons);
        dest.writeParcelable(finalButton, flags);
        dest.writeParcelable(closeButton, flags);
    }

    public static final Creator<FcmPopupConfig> CREATOR = new Creator<FcmPopupConfig>() {
        @Override
        public FcmPopupConfig createFromParcel(Parcel in) {
            return new FcmPopupConfig(in);
        }

        @Override
        public FcmPopupConfig[] newArray(int size) {
            return new FcmPopupConfig[size];
        }
    };
}
