package com.lorlarel.planhound.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.model.PaymentConnector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order's status from the server: its text ("Success", "Failure", "Recharge In Progress"),
 * message, the server's detail as reference, and the status code ("6" success, "3"/"7" failure).
 */
public class StatusRequest {
    private final String orderId;
    private final Context context;
    public String status = "";
    public String message = "";
    public String reference = "";
    public String statusCode = "";

    public StatusRequest(String orderId, Context context) {
        this.orderId = orderId;
        this.context = context;
    }

    public void fetch() throws JSONException, IOException {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
        JSONObject reply = PaymentConnector.post("/recharge/order_status.json", "auth_token", token, "txnid", orderId);
        status = reply.getString("status");
        message = reply.optString("message", "");
        reference = reply.optString("detail", "");
        statusCode = reply.optString("status_id", "");
    }
}
