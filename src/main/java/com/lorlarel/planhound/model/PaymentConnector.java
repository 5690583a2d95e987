package com.lorlarel.planhound.model;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lorlarel.planhound.AppConfig;
import com.pelviria.rechargesdk.order.RechargeConnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recharge, bill payment or recharge-points top-up order and its payment options, as the
 * server created it. RechargePaymentActivity gets it as the "connector" extra and hands the same
 * object on to the card, net-banking, PayU and other-payment screens.
 */
public class PaymentConnector implements Serializable {

    // the order
    public String txnId = "", amount = "0", headerAmount = "", mode = "", number = "", hash = "";
    public String firstName = "", email = "", udf = "", carrier = "", operatorName = "", refundKey = "refund";
    public String walletBalance = "0";
    public int otherCharges = 0, cashbackAmount = 0;
    public boolean couponAllowed, hasWalletBalance, showWalletOption;

    // net banking: the banks with their codes, and the gateway they are paid through
    public String bankGateway = "";
    public ArrayList<String> netBankingBanks = new ArrayList<>(), bankCodes = new ArrayList<>();

    // card payments: PayU web-service hashes; phone OTP before paying
    public String paymentDetailsHash = "", storedCardsHash = "", deleteCardHash = "";
    public boolean otpRequired, otpVerified;

    // which payment options show
    public boolean showFirstRadio, showSecondRadio, showThirdRadio, showFourthRadio, showTezRadio,
            showJioRadio, showSimplRadio, showUpiRadio, showFreechargeRadio, showPaytmRadio,
            showPhonePeRadio, showAmazonRadio, showMobikwikRadio, showLazypayRadio, showAmonRadio,
            showIdeaRadio, showPayzRadio, showYpayRadio, showOxicashRadio, showOlaRadio;
    public int upiOfferType, mobikwikOfferType, phonePeOfferType, amazonOfferType,
            freechargeOfferType, simplOfferType;

    /**
     * Creates the order on the server from the recharge form's extras (number, value, opcode,
     * type, atype, pack_id, connectionType, coupon_code) and the stored
     * sign-in token. Returns the server's error message, or null when the order was created.
     */
    public String connect(Context context, Intent form) throws IOException, JSONException {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
        JSONObject reply = post("/recharge/payment_order.json", "auth_token", token,
                "number", form.getStringExtra("number"), "value", form.getStringExtra("value"),
                "opcode", form.getStringExtra("opcode"),
                "type", form.getStringExtra("type"),
                "atype", form.getStringExtra("atype"), "pack_id", form.getStringExtra("pack_id"),
                "conn_type", form.getStringExtra("connectionType"), "coupon", form.getStringExtra("coupon_code"));
        JSONObject order = reply.optJSONObject("order");
        if (reply.optBoolean("error", false) || order == null) {
            return reply.optString("message", "Server returned an Error. Try again Later.");
        }
        RechargeConnector.fill(this, order);
        return null;
    }

    /**
     * POSTs the name/value pairs, form-encoded, to AppConfig.baseUrl + path and returns the JSON
     * reply: the order, status, coupon and recharge-points calls of the payment screens.
     */
    public static JSONObject post(String path, String... form) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Creates the order for the payment screen intent (which carries the form's extras), then
     * starts it with the order as "connector"; a refused order or no answer is shown as a toast.
     */
    public static class OrderTask extends AsyncTask<Void, Void, String> {
        final Context context;
        final Intent payment;
        final PaymentConnector connector = new PaymentConnector();

        public OrderTask(Context context, Intent payment) {
            this.context = context.getApplicationContext();
            this.payment = payment;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return connector.connect(context, payment);
            } catch (Exception e) {
                return "Unable to contact the server, check your internet connection.";
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            } else {
                payment.putExtra("connector", connector);
                payment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(payment);
            }
        }
    }
}
