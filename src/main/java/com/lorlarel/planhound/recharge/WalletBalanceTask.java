package com.lorlarel.planhound.recharge;

import android.os.AsyncTask;

import com.lorlarel.planhound.model.PaymentConnector;

import org.json.JSONObject;

/**
 * Turns partial payment with recharge points on or off for the order on the server. Arguments:
 * txnId, "true"/"false", the points balance, auth token. Shows the amount left to pay; an empty
 * amount (refused or no answer) shows the server error.
 */
public class WalletBalanceTask extends AsyncTask<String, Void, String> {
    private final RechargePaymentActivity activity;

    public WalletBalanceTask(RechargePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            JSONObject reply = PaymentConnector.post("/recharge/use_wallet.json", "txnid", args[0],
                    "use_wallet", args[1], "wallet_balance", args[2], "auth_token", args[3]);
            return reply.optBoolean("error", true) ? "" : reply.optString("amount", "");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String amount) {
        activity.showRemainingAmount(amount);
    }
}
