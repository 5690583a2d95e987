// Stand-in for PayU's PaymentParams: the payment's fields under PayU's form names.
package com.payu.india.Model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentParams implements Parcelable {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public PaymentParams() {
    }

    /** The fields set so far, in the order they were set. */
    public Map<String, String> fields() {
        return fields;
    }

    public String a() { return fields.get("key"); }
    public String b() { return fields.get("txnid"); }
    public String c() { return fields.get("amount"); }
    public String L() { return fields.get("user_credentials"); }

    public void a(String v) { fields.put("key", v); }
    public void b(String v) { fields.put("txnid", v); }
    public void c(String v) { fields.put("amount", v); }
    public void d(String v) { fields.put("productinfo", v); }
    public void e(String v) { fields.put("firstname", v); }
    public void f(String v) { fields.put("email", v); }
    public void g(String v) { fields.put("surl", v); }
    public void h(String v) { fields.put("furl", v); }
    public void i(String v) { fields.put("hash", v); }
    public void j(String v) { fields.put("phone", v); }
    public void k(String v) { fields.put("udf1", v); }
    public void l(String v) { fields.put("udf2", v); }
    public void m(String v) { fields.put("udf3", v); }
    public void n(String v) { fields.put("udf4", v); }
    public void o(String v) { fields.put("udf5", v); }
    public void p(String v) { fields.put("user_credentials", v); }
    public void q(String v) { fields.put("ccnum", v); }
    public void r(String v) { fields.put("ccvv", v); }
    public void s(String v) { fields.put("ccexpmon", v); }
    public void t(String v) { fields.put("ccexpyr", v); }
    public void u(String v) { fields.put("ccname", v); }
    public void v(String v) { fields.put("card_name", v); }
    public void w(String v) { fields.put("store_card_token", v); }

    /** Store the card at PayU (1) or not (0). */
    public void a(int v) { fields.put("store_card", String.valueOf(v)); }

    /** One-click payment with the stored card (1) or not (0). */
    public void b(int v) { fields.put("one_click_checkout", String.valueOf(v)); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            bundle.putString(field.getKey(), field.getValue());
        }
        out.writeBundle(bundle);
    }

    public static final Creator<PaymentParams> CREATOR = new Creator<PaymentParams>() {
        @Override
        public PaymentParams createFromParcel(Parcel in) {
            PaymentParams params = new PaymentParams();
            Bundle bundle = in.readBundle(PaymentParams.class.getClassLoader());
            for (String key : bundle.keySet()) {
                params.fields.put(key, bundle.getString(key));
            }
            return params;
        }

        @Override
        public PaymentParams[] newArray(int size) {
            return new PaymentParams[size];
        }
    };
}
