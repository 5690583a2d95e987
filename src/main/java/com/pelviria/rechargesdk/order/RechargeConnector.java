package com.pelviria.rechargesdk.order;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelviria.rechargesdk.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recharge (or recharge-points) order: connect() creates it on the server and keeps the server's
 * reply, the order and its payment options, which every payment screen reads. InitiateActivity,
 * RechargeTaskRunner and RechargeTask create it; the screens get it whole as the "connector" extra.
 */
public class RechargeConnector implements Serializable {

    // request
    String opcode, number, regionId, value, type, atype, packId, connType, coupon, paymentOption;
    String param1, param2, param3, param4;

    // reply: outcome
    public boolean hasWarning = false;
    public boolean hasError = false;
    public String errorMessage = "";

    // reply: the order
    public String txnId = "", amount = "0", mode = "", sid = "", hash = "", email = "", phone = "";
    public String userData = "", carrier = "", planName = "", amonGateway = "", phonePeGateway = "";
    public String refundKey = "refund", headerAmount = "", phoneNumber = "";
    public String deleteCardHash = "", storedCardsHash = "", paymentDetailsHash = "";
    public String walletBalance = "0";
    public int otherCharges = 0, cashbackAmount = 0;
    public ArrayList<String> netbankingBanks = new ArrayList<>();
    public List<String> bankNames = new ArrayList<>(), bankCodes = new ArrayList<>(), bankGateways = new ArrayList<>();

    // reply: which payment options show
    public boolean firstVisible, secondVisible, thirdVisible, fourthVisible, tezVisible, jioVisible,
            simplVisible, upiVisible, freechargeVisible, epayVisible, paytmVisible, olaVisible,
            paypalVisible, phonePeVisible, amazonVisible, mobikwikVisible, lazypayVisible, amonVisible,
            ideaVisible, payzVisible, ypayVisible, oxicashVisible;
    public boolean paypalNewTagEnabled, epayNewTagEnabled, olaAvailable, rechargePointsRestricted,
            couponRestricted, walletCheckEnabled, walletRadioEnabled;
    public boolean otpVerificationEnabled, mobileNumberVerified, otpRequired, otpVerified;
    public int upiOffer, mobikwikOffer, phonePeOffer, paypalOffer, paytmOffer, olaOffer, amazonOffer,
            freechargeOffer, simplOffer;

    public RechargeConnector(String opcode, String number, String regionId, String value, String type,
                             String atype, String packId, String connType, String coupon,
                             String paymentOption, String param1, String param2, String param3,
                             String param4) {
        this.opcode = opcode;
        this.number = number;
        this.regionId = regionId;
        this.value = value;
        this.type = type;
        this.atype = atype;
        this.packId = packId;
        this.connType = connType;
        this.coupon = coupon;
        this.paymentOption = paymentOption;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    /**
     * Creates the order on the server with the stored sign-in token. The reply's "error" and
     * "warning" flags and "message" fill hasError, hasWarning and errorMessage; its "order" object
     * fills the fields of the same names.
     */
    public void connect(Context context) throws IOException, JSONException {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
        JSONObject reply = post("/recharge/create_order.json", "auth_token", token, "opcode", opcode,
                "number", number, "region_id", regionId, "value", value, "type", type, "atype", atype,
                "pack_id", packId, "conn_type", connType, "coupon", coupon, "payment_option", paymentOption,
                "param_1", param1, "param_2", param2, "param_3", param3, "param_4", param4);
        hasError = reply.optBoolean("error", false);
        hasWarning = reply.optBoolean("warning", false);
        errorMessage = reply.optString("message", "");
        JSONObject order = reply.optJSONObject("order");
        if (order == null) {
            return;
        }
        fill(this, order);
    }

    /**
     * Sets each public field of the connector (this SDK's or the app's PaymentConnector) that the
     * order object names: strings, booleans, ints and lists of strings.
     */
    public static void fill(Object connector, JSONObject order) throws JSONException {
        for (Field field : connector.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (!order.has(name) || !Modifier.isPublic(field.getModifiers())) {
                continue;
            }
            try {
                Class<?> kind = field.getType();
                if (kind == String.class) {
                    field.set(connector, order.getString(name));
                } else if (kind == boolean.class) {
                    field.setBoolean(connector, order.getBoolean(name));
                } else if (kind == int.class) {
                    field.setInt(connector, order.getInt(name));
                } else {
                    JSONArray items = order.getJSONArray(name);
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        list.add(items.getString(i));
                    }
                    field.set(connector, list);
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(name + ": " + e);
            }
        }
    }

    /**
     * POSTs the name/value pairs, form-encoded, to AppConfig.baseUrl + path and returns the JSON
     * reply. The SDK's order, status, coupon, points and payment calls all go through here.
     */
    public static JSONObject post(String path, String... form) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
