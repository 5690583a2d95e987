// Stand-in for PayU's PayuHashes: the payment, stored-cards and delete-card hashes.
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayuHashes implements Parcelable {

    private String paymentHash;
    private String storedCardsHash;
    private String deleteCardHash;

    public String a() {
        return paymentHash;
    }

    public String b() {
        return storedCardsHash;
    }

    public String c() {
        return deleteCardHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(paymentHash);
        out.writeString(storedCardsHash);
        out.writeString(deleteCardHash);
    }

    public static final Creator<PayuHashes> CREATOR = new Creator<PayuHashes>() {
        @Override
        public PayuHashes createFromParcel(Parcel in) {
            PayuHashes hashes = new PayuHashes();
            hashes.paymentHash = in.readString();
            hashes.storedCardsHash = in.readString();
            hashes.deleteCardHash = in.readString();
            return hashes;
        }

        @Override
        public PayuHashes[] newArray(int size) {
            return new PayuHashes[size];
        }
    };
}
