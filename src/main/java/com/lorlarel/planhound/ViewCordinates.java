package com.lorlarel.planhound;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a highlighted row sits on the screen ("plan" or "topup"), handed to InstructionActivity's
 * overlay under the extra "viewcoordinates".
 */
public class ViewCordinates implements Parcelable {

    public int x;
    public int y;
    public String type;

    public ViewCordinates(int x, int y, String type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    protected ViewCordinates(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ViewCordinates> CREATOR = new Creator<ViewCordinates>() {
        @Override
        public ViewCordinates createFromParcel(Parcel in) {
            return new ViewCordinates(in);
        }

        @Override
        public ViewCordinates[] newArray(int size) {
            return new ViewCordinates[size];
        }
    };
}
