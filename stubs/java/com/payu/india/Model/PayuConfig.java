// Stand-in for PayU's PayuConfig: the post data of a request and the environment (0 = live).
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayuConfig implements Parcelable {

    private String data;
    private int environment;

    public PayuConfig() {
    }

    public void a(String data) {
        this.data = data;
    }

    public String a() {
        return data;
    }

    public void a(int environment) {
        this.environment = environment;
    }

    public int b() {
        return environment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(data);
        out.writeInt(environment);
    }

    public static final Creator<PayuConfig> CREATOR = new Creator<PayuConfig>() {
        @Override
        public PayuConfig createFromParcel(Parcel in) {
            PayuConfig config = new PayuConfig();
            config.data = in.readString();
            config.environment = in.readInt();
            return config;
        }

        @Override
        public PayuConfig[] newArray(int size) {
            return new PayuConfig[size];
        }
    };
}
