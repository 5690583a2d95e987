/*
 * Receives recharge details from the launching app as intent extras, sends them to the recharge
 * server in the background and, if the server accepts them, hands over to the payment screen.
 * onCreate copies each extra into a field and saves the auth token to the default shared
 * preferences. onStart starts a RechargeTask once, and the task reads those same fields on its
 * worker thread. The task's result comes back on the main thread, where a failure or a server
 * error becomes a toast and a success opens RechargePaymentActivity and finishes this screen.
 */
package com.pelviria.rechargesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.pelviria.rechargesdk.order.RechargeConnector;
import com.pelviria.rechargesdk.recharge.RechargePaymentActivity;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class InitiateActivity extends AppCompatActivity {
    String token, type, number, operator, operatorCode, regionId, value;
    String connectionType, accountType, packId;
    Context context;
    private SharedPreferences prefs;
    private RechargeTask task;
    /** Whether this screen, or the one that it was recreated from, has sent the recharge. */
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_initiate);
        // Each field starts as an empty string, so an extra the caller leaves out reaches the
        // server and the payment screen as "" rather than null.
        token = "";
        type = "";
        number = "";
        operator = "";
        operatorCode = "";
        regionId = "";
        value = "";
        connectionType = "";
        accountType = "";
        packId = "";
        context = this;
        // A saved state is present only when the system rebuilds the activity, and by then the
        // earlier instance has already passed onStart.
        sent = savedInstanceState != null;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Bundle bundle = getIntent().getExtras();
        Intent intent = getIntent();

        // getExtras() is null when the intent carries no extras, so the loop runs only when there
        // are extras; a null extra value is logged as null.
        if (bundle != null) for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // the auth token is kept out of the log
            String shown = "token".equals(key) ? "***" : String.valueOf(value);
            Log.d("InitiateActivity", String.format("%s %s (%s)", key,
                    shown, value == null ? "null" : value.getClass().getName()));
        }
        if (intent != null) {
            Log.i("InitiateActivity", "Extras: " + intent.toString());
            // Besides the field, the token is stored in preferences under the key "token".
            if (intent.hasExtra("token")) {
                token = intent.getStringExtra("token");
                //store token
                AppUtils.savePreference( prefs, "token", token );
            }
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
            }
            if (intent.hasExtra("number")) {
                number = intent.getStringExtra("number");
            }
            if (intent.hasExtra("operator")) {
                operator = intent.getStringExtra("operator");
            }
            if (intent.hasExtra("opcode")) {
                operatorCode = intent.getStringExtra("opcode");
            }
            if (intent.hasExtra("region_id")) {
                regionId = intent.getStringExtra("region_id");
            }
            if (intent.hasExtra("value")) {
                value = intent.getStringExtra("value");
            }
            if (intent.hasExtra("conn_type")) {
                connectionType = intent.getStringExtra("conn_type");
            }
            if (intent.hasExtra("atype")) {
                accountType = intent.getStringExtra("atype");
            }
            if (intent.hasExtra("pack_id")) {
                packId = intent.getStringExtra("pack_id");
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("InitiateActivity", "onstart");
        // The recharge is sent once: not again when the user returns to this screen or the system
        // recreates it.
        if (!sent) {
            sent = true;
            task = new RechargeTask();
            // The empty String array arrives in doInBackground as its Object[] argument and casts
            // back to String[]; sendRecharge never reads it.
            task.execute(new String[0]);
        }
    }

    /**
     * Raw AsyncTask whose background step returns a RechargeConnector, or null on failure, to
     * onPostExecute on the main thread. It reads the outer activity's fields directly, so those
     * fields must be set before onStart runs it.
     */
    class RechargeTask extends AsyncTask implements Serializable {

        RechargeConnector request;


        protected RechargeConnector sendRecharge(String... args) {
            Log.i("InitiateActivity", "operatorName: " + operator);
            Log.i("InitiateActivity", "number: " + number);
            Log.i("InitiateActivity", "value: " + value);
            Log.i("InitiateActivity", "type: " + type);
            Log.i("InitiateActivity", "atype: " + accountType);
            Log.i("InitiateActivity", "operatorCode: " + operatorCode);
            Log.i("InitiateActivity", "region_id: " + regionId);
            Log.i("InitiateActivity", "isPrepaid: " + connectionType);
            // The connector is built only from fields set in onCreate. After connect it holds the
            // server's reply, meaning the warning and error flags, the message, the amount and
            // txnId, which handleResult reads.
            request = new RechargeConnector(operatorCode, number,
                    regionId, value, type, accountType, packId,
                    connectionType, null, "1", "", "", "", "");
            // A protocol, IO or JSON failure gives null, which handleResult reports to the user
            // with a toast.
            try {
                request.connect(context);
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                return null;
            } catch (JSONException e) {
                return null;
            }
            return request;

        }

        protected void handleResult(RechargeConnector connector) {
            Log.i("RechargeFragment", "onPostExecute");
            // A null connector means connect threw, so the only feedback is this toast and the
            // screen stays open.
            if (connector == null) {
                Toast.makeText(context, "Recharge request failed", Toast.LENGTH_LONG).show();
            }
            if (connector != null) {
                request = connector;
                try {
                    if (request != null) {


                        // There are three outcomes: a warning is only logged, an error shows the
                        // server's message, and anything else goes on to payment.
                        if (request.hasWarning) {
                            Log.i("RechargeFragment", "WARNING");

                        } else if (request.hasError) {

                            Toast.makeText(context, request.errorMessage, Toast.LENGTH_LONG)
                                    .show();

                        } else {
                                Intent paymentIntent = new Intent(context, RechargePaymentActivity.class);
                                paymentIntent.putExtra("token", token);
                                paymentIntent.putExtra("operator", operator);
                                paymentIntent.putExtra("number", number);
                                paymentIntent.putExtra("value", value);
                                paymentIntent.putExtra("type", type);
                                paymentIntent.putExtra("atype", accountType);
                                paymentIntent.putExtra("opcode", operatorCode);
                                paymentIntent.putExtra("letitgothrough", 1);
                                paymentIntent.putExtra("connector", request);
                                paymentIntent.putExtra("pack_id", packId);
                                paymentIntent.putExtra("region_id", regionId);
                                paymentIntent.putExtra("connectionType", connectionType);
                                paymentIntent.putExtra("param_1", "");
                                paymentIntent.putExtra("param_2", "");
                                paymentIntent.putExtra("param_3", "");
                                paymentIntent.putExtra("param_4", "");
                                // The success and failure return addresses for the payment page
                                // are built on AppConfig.baseUrl and carry the auth token as a
                                // query parameter. For example, the failure address is the base
                                // plus "/recharge/failure?auth_token=" plus the token.
                                String surl = AppConfig.baseUrl + "/recharge/recieve?auth_token=" + token;
                                String furl = AppConfig.baseUrl + "/recharge/failure?auth_token=" + token;
                                // The amount and transaction id come from the server's reply, not
                                // from the "value" extra, so the payment screen receives the
                                // amount that the server returned.
                                paymentIntent.putExtra("amount", request.amount);
                                paymentIntent.putExtra("productinfo", "Recharge");
                                paymentIntent.putExtra("surl", surl);
                                paymentIntent.putExtra("furl", furl);
                                paymentIntent.putExtra("txnid", request.txnId);
                                paymentIntent.putExtra("key", "YOUR_MERCHANT_KEY");
                                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                                // Finishing before starting the payment screen removes this screen
                                // from the back stack, so leaving the payment screen does not
                                // return here.
                                finish();
                                startActivity(paymentIntent);
                                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);

                        }

                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The cast holds because onStart passes a String[] to execute; an array of any other
            // type would throw ClassCastException here.
            return sendRecharge((String[]) args);
        }

        @Override
        protected void onPostExecute(Object intent) {
            handleResult((RechargeConnector) intent);
        }

        @Override
        protected void onPreExecute() {
        }

    }

}
