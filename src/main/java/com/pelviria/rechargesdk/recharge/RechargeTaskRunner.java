package com.pelviria.rechargesdk.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.pelviria.rechargesdk.RechargeConfig;
import com.pelviria.rechargesdk.order.RechargeConnector;

/**
 * The library form of InitiateActivity: creates the order on the server, then opens the SDK's
 * RechargePaymentActivity with it, as InitiateActivity does. While it runs, the host's recharge
 * button (RechargeConfig) is hidden and its progress bar shown. kind "Wallet" is a recharge-points
 * top-up (see RechargeTask).
 */
public class RechargeTaskRunner extends AsyncTask<Void, Void, RechargeConnector> {
    final String kind, token, operatorName, operatorCode, number, regionCode, amount, rechargeType;
    final String amountType, packId, isPrepaid;
    final Context context;
    final RechargeConnector connector;

    public RechargeTaskRunner(String kind, Context context, String token, String operatorName,
                              String operatorCode, String number, String regionCode, String amount,
                              String rechargeType, String amountType, String packId, String isPrepaid,
                              String coupon, String paymentOption, String param1, String param2,
                              String param3, String param4) {
        this.kind = kind;
        this.context = context;
        this.token = token;
        this.operatorName = operatorName;
        this.operatorCode = operatorCode;
        this.number = number;
        this.regionCode = regionCode;
        this.amount = amount;
        this.rechargeType = rechargeType;
        this.amountType = amountType;
        this.packId = packId;
        this.isPrepaid = isPrepaid;
        connector = new RechargeConnector(operatorCode, number, regionCode, amount, rechargeType, amountType,
                packId, isPrepaid, coupon, paymentOption, param1, param2, param3, param4);
    }

    boolean isTopUp() {
        return "Wallet".equalsIgnoreCase(kind);
    }

    private void showBusy(boolean busy) {
        if (isTopUp()) {
            return;
        }
        if (RechargeConfig.rechargeButton != null) {
            RechargeConfig.rechargeButton.setVisibility(busy ? View.GONE : View.VISIBLE);
        }
        if (RechargeConfig.rechargeProgressBar != null) {
            RechargeConfig.rechargeProgressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPreExecute() {
        showBusy(true);
    }

    @Override
    protected RechargeConnector doInBackground(Void... params) {
        try {
            connector.connect(context);
            return connector;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(RechargeConnector request) {
        showBusy(false);
        if (request == null) {
            Toast.makeText(context, "Unable to contact the server, check your internet connection.", Toast.LENGTH_LONG).show();
        } else if (request.hasError || request.hasWarning) {
            Toast.makeText(context, request.errorMessage, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, RechargePaymentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("token", token);
            intent.putExtra("operator", operatorName);
            intent.putExtra("number", number);
            intent.putExtra("value", amount);
            intent.putExtra("type", rechargeType);
            intent.putExtra("atype", amountType);
            intent.putExtra("opcode", operatorCode);
            intent.putExtra("letitgothrough", 1);
            intent.putExtra("connector", request);
            intent.putExtra("pack_id", packId);
            intent.putExtra("region_id", regionCode);
            intent.putExtra("connectionType", isPrepaid);
            if (isTopUp()) {
                intent.putExtra("add_recharge_points", true);
            }
            context.startActivity(intent);
        }
    }
}
