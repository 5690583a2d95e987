/*
 * One of the user's recharge orders as the backend's order list gives it; travels between the
 * orders screens as a Parcelable ("order" extra, and the four lists OrdersActivity takes).
 */
package com.lorlarel.planhound.orders;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OrderObject implements Parcelable {
    public String orderId;
    public String operator;
    public String number;
    public String amount;
    /** Success, Failure, In Progress or Not Processed. */
    public String status;
    public String moreInfo;
    public String orderDate;
    public String operatorConfirmationId;
    /** mobile, datacard, dth, voucher ... */
    public String rechargeType;

    public OrderObject() {
    }

    /** An order row of the backend's order list. */
    public OrderObject(JSONObject json) {
        orderId = json.optString("order_id");
        operator = json.optString("operator");
        number = json.optString("number");
        amount = json.optString("amount");
        status = json.optString("status");
        moreInfo = json.optString("more_info");
        orderDate = json.optString("order_date");
        operatorConfirmationId = json.optString("operator_confirmation_id");
        rechargeType = json.optString("recharge_type");
    }

    protected OrderObject(Parcel in) {
        orderId = in.readString();
        operator = in.readString();
        number = in.readString();
        amount = in.readString();
        status = in.readString();
        moreInfo = in.readString();
        orderDate = in.readString();
        operatorConfirmationId = in.readString();
        rechargeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(operator);
        dest.writeString(number);
        dest.writeString(amount);
        dest.writeString(status);
        dest.writeString(moreInfo);
        dest.writeString(orderDate);
        dest.writeString(operatorConfirmationId);
        dest.writeString(rechargeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderObject> CREATOR = new Creator<OrderObject>() {
        @Override
        public OrderObject createFromParcel(Parcel in) {
            return new OrderObject(in);
        }

        @Override
        public OrderObject[] newArray(int size) {
            return new OrderObject[size];
        }
    };
}
