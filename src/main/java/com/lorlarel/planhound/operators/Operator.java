package com.lorlarel.planhound.operators;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One operator of a recharge type, as the recharge options list it: its code and name, the label
 * of its number, fees (in 1/100 %), messages, the labels of the extra fields op1..op4 (empty when
 * not asked), the BBPS flag, whether it takes postpaid bills and special recharges, and its fixed
 * amounts (empty for a free amount). The spinner shows its name.
 */
public class Operator implements Parcelable {
    public int code;
    public String name = "";
    public String type = "";
    public String numberLabel = "";
    public String message = "";
    public String specialMessage = "";
    public String field1Label = "";
    public String field2Label = "";
    public String field3Label = "";
    public String field4Label = "";
    public String bbps = "";
    public boolean postpaidSupported;
    public double postpaidFee;
    public double prepaidFee;
    public int specialRecharge;
    public int[] amounts = new int[0];

    public Operator(JSONObject json) {
        code = json.optInt("code");
        name = json.optString("name");
        type = json.optString("type");
        numberLabel = json.optString("number_label");
        message = json.optString("message");
        specialMessage = json.optString("special_message");
        field1Label = json.optString("field1");
        field2Label = json.optString("field2");
        field3Label = json.optString("field3");
        field4Label = json.optString("field4");
        bbps = json.optString("bbps");
        postpaidSupported = json.optBoolean("postpaid_supported");
        postpaidFee = json.optDouble("postpaid_fee", 0);
        prepaidFee = json.optDouble("prepaid_fee", 0);
        specialRecharge = json.optInt("special_recharge");
        JSONArray list = json.optJSONArray("amounts");
        amounts = new int[list == null ? 0 : list.length()];
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = list.optInt(i);
        }
    }

    protected Operator(Parcel in) {
        code = in.readInt();
        name = in.readString();
        type = in.readString();
        numberLabel = in.readString();
        message = in.readString();
        specialMessage = in.readString();
        field1Label = in.readString();
        field2Label = in.readString();
        field3Label = in.readString();
        field4Label = in.readString();
        bbps = in.readString();
        postpaidSupported = in.readByte() == 1;
        postpaidFee = in.readDouble();
        prepaidFee = in.readDouble();
        specialRecharge = in.readInt();
        amounts = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(name);
        out.writeString(type);
        out.writeString(numberLabel);
        out.writeString(message);
        out.writeString(specialMessage);
        out.writeString(field1Label);
        out.writeString(field2Label);
        out.writeString(field3Label);
        out.writeString(field4Label);
        out.writeString(bbps);
        out.writeByte((byte) (postpaidSupported ? 1 : 0));
        out.writeDouble(postpaidFee);
        out.writeDouble(prepaidFee);
        out.writeInt(specialRecharge);
        out.writeIntArray(amounts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final Parcelable.Creator<Operator> CREATOR = new Parcelable.Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel source) {
            return new Operator(source);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };
}
