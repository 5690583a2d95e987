/*
 * Lets an OperatorType, a name plus its operator list, be passed through a Parcel. writeToParcel
 * writes the name, then a marker byte 0x01 followed by the list, or 0x00 alone when the list is
 * null. The Parcel constructor, reached through CREATOR, reads these back in the same order.
 */
package com.lorlarel.planhound.operators;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OperatorType implements Parcelable {
    public static String logTag = "OperatorType";
    public String name;
    public ArrayList<Operator> operators = new ArrayList<Operator>();

    public OperatorType(String name, ArrayList<Operator> operators) {
        this.name = name;
        this.operators = operators;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);

        // The marker keeps null distinct from empty. A null list comes back as null, while an
        // empty list comes back as a new empty ArrayList.
        if (operators == null) {
          out.writeByte((byte) (0x00));
        } else {
          out.writeByte((byte) (0x01));
          out.writeList(operators);
        }
    }

    public static final Parcelable.Creator<OperatorType> CREATOR = new Parcelable.Creator<OperatorType>() {
        public OperatorType readFromParcel(Parcel in) {
            return new OperatorType(in);
        }

        public OperatorType[] newArrayOf(int size) {
            return new OperatorType[size];
        }

        @Override
        public OperatorType createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public OperatorType[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    @SuppressWarnings("unchecked")
    protected OperatorType(Parcel in) {
        this.name = in.readString();

        if (in.readByte() == 0x01) {
            this.operators = new ArrayList<Operator>();
            // Operator's class loader is used to rebuild the elements that writeList stored.
            in.readList(this.operators, Operator.class.getClassLoader());
        } else {
            this.operators = null;
        }
    }
}
