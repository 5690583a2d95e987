package com.lorlarel.planhound.recharge;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lorlarel.planhound.OrderStore;
import com.lorlarel.planhound.api.StatusRequest;

/**
 * Asks the server for an order's status. From the payment screen (after a payment reported as
 * done) it fills the given order and shows it, or the "unable to contact" error; on the status
 * screen it refreshes the order shown and the stored copy in OrderDB.
 */
public class StatusFetchTask extends AsyncTask<Void, Void, StatusRequest> {
    private final RechargePaymentActivity paymentActivity;
    private final StatusActivity statusActivity;
    private final RechargeOrder order;

    public StatusFetchTask(StatusActivity activity) {
        this.paymentActivity = null;
        this.statusActivity = activity;
        this.order = activity.order;
    }

    public StatusFetchTask(RechargePaymentActivity activity, RechargeOrder order, String txnId, String sid,
                           String amount, String carrier) {
        this.paymentActivity = activity;
        this.statusActivity = null;
        this.order = order;
        order.orderId = txnId;
        order.number = sid;
        order.amount = amount;
        order.carrier = carrier;
        order.target = carrier + " " + sid + " \u20b9" + amount;
    }

    @Override
    protected StatusRequest doInBackground(Void... params) {
        StatusRequest request = new StatusRequest(order.orderId,
                paymentActivity != null ? paymentActivity : statusActivity);
        try {
            request.fetch();
            return request;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(StatusRequest result) {
        if (result == null) {
            if (paymentActivity != null) {
                paymentActivity.showErrorDialog(3);
            }
            return;
        }
        order.setStatus(result.status);
        order.setMessage(result.message);
        order.setReference(result.reference);
        order.statusCode = result.statusCode;
        if (paymentActivity != null) {
            paymentActivity.showStatus(order);
            return;
        }
        statusActivity.statusText.setText(order.status);
        statusActivity.statusDescription.setText(order.statusDescription);
        statusActivity.updateStatusIcon();
        SQLiteDatabase db = statusActivity.openOrCreateDatabase("OrderDB", StatusActivity.MODE_PRIVATE, null);
        new OrderStore(statusActivity).insertOrder(db, order);
        db.close();
    }
}
