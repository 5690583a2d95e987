package com.pelviria.rechargesdk.recharge;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelviria.rechargesdk.order.RechargeConnector;

import org.json.JSONObject;

/**
 * Pays an order by recharge points ("wa"), a wallet, UPI, PhonePe, Simpl, LazyPay and the other
 * outside services through the server, and hands back the outcome as the "result" extra that the
 * payment screens read: "state,amount,code,status,message" for an order, "state,amount,old
 * balance,current balance" for a recharge-points top-up. Recharge points are paid from the
 * account's points balance and refused when it is short. The connector comes from the SDK's and
 * from the app's payment screen, so its txnId and amount are read by name.
 */
public class OtherPaymentsActivity extends AppCompatActivity {
    public static RechargePaymentActivity rechargePaymentActivity;
    private OtherPaymentsActivity[] host;

    static String read(Object connector, String name) {
        try {
            return String.valueOf(connector.getClass().getField(name).get(connector));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final Object connector = intent.getSerializableExtra("connector");
        final String option = intent.getStringExtra("payment_option");
        final boolean topUp = intent.getBooleanExtra("add_recharge_points", false);
        TextView message = new TextView(this);
        message.setText("Processing " + intent.getStringExtra("payment_option_title") + " ...");
        setContentView(message);
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null) {
            host = (OtherPaymentsActivity[]) retained;
            host[0] = this;
            return;
        }
        host = new OtherPaymentsActivity[] {this};
        final OtherPaymentsActivity[] current = host;
        final String token = PreferenceManager.getDefaultSharedPreferences(this).getString("token", "");
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return RechargeConnector.post("/recharge/other_payment.json", "auth_token", token,
                            "txnid", read(connector, "txnId"), "payment_option", option);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                if (reply == null) {
                    current[0].setResult(104);
                } else {
                    boolean paid = reply.optBoolean("paid", false);
                    String amount = reply.optString("amount", read(connector, "amount"));
                    String result = topUp
                            ? paid + "," + amount + "," + reply.optString("old_balance", "0") + ","
                            + reply.optString("balance", "0")
                            : paid + "," + amount + "," + reply.optString("status_code", "3") + ","
                            + reply.optString("status", "").replace(',', ' ') + ","
                            + reply.optString("message", "").replace(',', ' ');
                    current[0].setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("result", result));
                }
                current[0].finish();
            }
        }.execute();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return host;
    }
}
