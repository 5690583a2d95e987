package com.lorlarel.planhound.recharge;

import android.os.AsyncTask;

import com.lorlarel.planhound.model.PaymentConnector;

import org.json.JSONObject;

/**
 * Applies a coupon to the order on the server. Arguments: txnId, coupon code, auth token. An
 * accepted coupon shows its cashback or the amount to pay; a refused one shows the server's
 * message, and no answer the "unable to contact" error.
 */
public class CouponApplyTask extends AsyncTask<String, Void, JSONObject> {
    private final RechargePaymentActivity activity;

    public CouponApplyTask(RechargePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        try {
            return PaymentConnector.post("/recharge/apply_coupon.json", "txnid", args[0], "coupon", args[1],
                    "auth_token", args[2]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            activity.showErrorDialog(3);
        } else if (reply.optBoolean("error", true)) {
            activity.showErrorMessage(reply.optString("message", "Invalid coupon code"));
        } else {
            activity.showCashbackMessage(reply.optInt("cashback", 0), reply.optString("amount", ""), true, false);
        }
    }
}
