package com.pelviria.rechargesdk.connector;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelviria.rechargesdk.order.RechargeConnector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for one order's status: its text ("Success", "Failure", "Recharge In Progress"),
 * message, detail and status id ("6" success, "3"/"7" failure).
 */
public class RechargeStatusPoller {
    private final String orderId;
    private final Context context;
    public String status = "";
    public String message = "";
    public String detail = "";
    public String statusId = "";

    public RechargeStatusPoller(String orderId, Context context) {
        this.orderId = orderId;
        this.context = context;
    }

    public void fetch() throws JSONException, IOException {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
        JSONObject reply = RechargeConnector.post("/recharge/order_status.json", "auth_token", token, "txnid", orderId);
        status = reply.getString("status");
        message = reply.optString("message", "");
        detail = reply.optString("detail", "");
        statusId = reply.optString("status_id", "");
    }
}
