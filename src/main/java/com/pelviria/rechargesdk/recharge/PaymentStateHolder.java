package com.pelviria.rechargesdk.recharge;

import android.os.AsyncTask;

import com.pelviria.rechargesdk.connector.RechargeStatusPoller;

/**
 * Refreshes the order shown by StatusActivity from the server and shows the new status, message
 * and icon. An order without an id (not yet known) or a failed request leaves the screen as it is.
 */
public class PaymentStateHolder extends AsyncTask<Void, Void, RechargeStatusPoller> {
    private final StatusActivity activity;

    public PaymentStateHolder(StatusActivity activity) {
        this.activity = activity;
    }

    @Override
    protected RechargeStatusPoller doInBackground(Void... params) {
        RechargeStatus order = activity.orderData;
        if (order == null || order.orderId == null || order.orderId.length() == 0) {
            return null;
        }
        RechargeStatusPoller poller = new RechargeStatusPoller(order.orderId, activity.getApplicationContext());
        try {
            poller.fetch();
            return poller;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(RechargeStatusPoller poller) {
        if (poller == null || activity.isFinishing()) {
            return;
        }
        RechargeStatus order = activity.orderData;
        order.setStatus(poller.status);
        order.setMessage(poller.message);
        order.setDetail(poller.detail);
        order.setStatusCode(poller.statusId);
        activity.statusView.setText(order.status);
        activity.descriptionView.setText(order.description);
        activity.updateStatusIcon();
    }
}
