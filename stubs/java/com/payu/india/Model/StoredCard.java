// Stand-in for PayU's StoredCard: a card PayU keeps for a user.
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoredCard implements Parcelable {

    private String nameOnCard;
    private String cardName;
    private String expiryYear;
    private String expiryMonth;
    private String cardToken;
    private String maskedCardNumber;
    private String cardBin;
    private String cvv;

    public String a() { return nameOnCard; }
    public String b() { return cardName; }
    public String c() { return expiryYear; }
    public String d() { return expiryMonth; }
    public String e() { return cardToken; }
    public String f() { return maskedCardNumber; }
    public String g() { return cardBin; }

    /** The CVV typed for this payment. */
    public void l(String cvv) {
        this.cvv = cvv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{nameOnCard, cardName, expiryYear, expiryMonth, cardToken,
                maskedCardNumber, cardBin, cvv});
    }

    public static final Creator<StoredCard> CREATOR = new Creator<StoredCard>() {
        @Override
        public StoredCard createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            StoredCard card = new StoredCard();
            card.nameOnCard = v[0];
            card.cardName = v[1];
            card.expiryYear = v[2];
            card.expiryMonth = v[3];
            card.cardToken = v[4];
            card.maskedCardNumber = v[5];
            card.cardBin = v[6];
            card.cvv = v[7];
            return card;
        }

        @Override
        public StoredCard[] newArray(int size) {
            return new StoredCard[size];
        }
    };
}
