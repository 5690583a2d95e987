package com.lorlarel.planhound.recharge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A number to recharge as the recharge form takes it: a saved or previous number, a synced
 * connection or a push reminder. amountType is "R" (normal) unless a pack says "S" (special).
 */
public class UserNumber implements Parcelable {

    public String type;
    public String number;
    public String operator;
    public String operatorName;
    public String amount;
    public String amountType = "R";
    public String regionCode;
    public String isPrepaid;

    public UserNumber(String type, String number, String operator, String operatorName, String amount, String regionCode, String isPrepaid) {
        this.type = type;
        this.number = number;
        this.operator = operator;
        this.operatorName = operatorName;
        this.amount = amount;
        this.regionCode = regionCode;
        // Written as the form reads it, "true" or "false", also from a pack's "prepaid"/"postpaid".
        this.isPrepaid = "postpaid".equalsIgnoreCase(isPrepaid) ? "false" : "prepaid".equalsIgnoreCase(isPrepaid) ? "true" : isPrepaid;
    }

    /** A recharge reminder: the number's circle is not known, the connection is prepaid. */
    public UserNumber(String type, String number, String operator, String operatorName, String amount) {
        this(type, number, operator, operatorName, amount, "", "true");
    }

    protected UserNumber(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        amountType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(number);
        dest.writeString(operator);
        dest.writeString(operatorName);
        dest.writeString(amount);
        dest.writeString(regionCode);
        dest.writeString(isPrepaid);
        dest.writeString(amountType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserNumber> CREATOR = new Creator<UserNumber>() {
        @Override
        public UserNumber createFromParcel(Parcel in) {
            return new UserNumber(in);
        }

        @Override
        public UserNumber[] newArray(int size) {
            return new UserNumber[size];
        }
    };
}
