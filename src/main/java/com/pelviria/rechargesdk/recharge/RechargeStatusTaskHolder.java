package com.pelviria.rechargesdk.recharge;

import android.os.AsyncTask;

import com.pelviria.rechargesdk.connector.RechargeStatusPoller;

/**
 * After a payment reported as done, asks the server for the order's status, fills the given
 * status with it and shows it; a failed request shows the "unable to contact" error.
 */
public class RechargeStatusTaskHolder extends AsyncTask<Void, Void, RechargeStatusPoller> {
    private final RechargePaymentActivity activity;
    private final RechargeStatus status;

    public RechargeStatusTaskHolder(RechargePaymentActivity activity, RechargeStatus status, String txnId,
                                    String sid, String amount, String carrier) {
        this.activity = activity;
        this.status = status;
        status.orderId = txnId;
        status.number = sid;
        status.amount = amount;
        status.carrier = carrier;
    }

    @Override
    protected RechargeStatusPoller doInBackground(Void... params) {
        RechargeStatusPoller poller = new RechargeStatusPoller(status.orderId, activity.getApplicationContext());
        try {
            poller.fetch();
            return poller;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(RechargeStatusPoller poller) {
        if (poller == null) {
            activity.showErrorDialog(3);
            return;
        }
        status.setStatus(poller.status);
        status.setMessage(poller.message);
        status.setDetail(poller.detail);
        status.setStatusCode(poller.statusId);
        activity.showStatus(status);
    }
}
