package com.pelviria.rechargesdk.payuui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.order.RechargeConnector;
import com.pelviria.rechargesdk.recharge.PaymentsActivity;
import com.pelviria.rechargesdk.recharge.RechargePaymentActivity;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PostData;

/**
 * The PayU hub for cards (cc, dc), PayUmoney (pp), cash cards and PhonePe through PayU (CASH,
 * phonepe) and recharge-points top-ups by net banking: builds the PayU payment for the order, runs
 * it in PaymentsActivity and passes its result back to the payment screen, as the card screen does.
 */
public class PayUMainActivity extends AppCompatActivity {
    public static RechargePaymentActivity rechargePayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        RechargeConnector order = (RechargeConnector) intent.getSerializableExtra("connector");
        String option = intent.getStringExtra("payment_option");
        TextView message = new TextView(this);
        message.setText("Processing " + intent.getStringExtra("payment_option_title") + " ...");
        setContentView(message);

        String query = "auth_token=" + PreferenceManager.getDefaultSharedPreferences(this).getString("token", "")
                + "&mode=" + order.mode + "&txamount=" + order.amount + "&txnid=" + order.txnId
                + "&sid=" + order.sid + "&hash=" + order.hash;
        String callback = AppConfig.baseUrl + (intent.getBooleanExtra("add_recharge_points", false) ? "/wallet/" : "/recharge/");
        String pg = order.mode.equalsIgnoreCase("pp") ? "PAYU_MONEY"
                : order.mode.equalsIgnoreCase("nb") ? "NB"
                : order.mode.equalsIgnoreCase("cc") || order.mode.equalsIgnoreCase("dc") ? "CC" : "CASH";
        PaymentParams paymentParams = new PaymentParams();
        paymentParams.a(AppConfig.payuMerchantKey);
        paymentParams.c(order.amount);
        paymentParams.d(AppConfig.productName);
        paymentParams.e(order.email);
        paymentParams.f(order.phone);
        paymentParams.b(order.txnId);
        paymentParams.g(callback + "recieve?" + query);
        paymentParams.h(callback + "failure?" + query);
        paymentParams.k(option);
        paymentParams.l("");
        paymentParams.m("");
        paymentParams.n("");
        paymentParams.o("");
        paymentParams.j(order.sid);
        paymentParams.i(order.hash);
        paymentParams.p(order.userData);
        try {
            PostData postData = new com.payu.india.d.b_2(paymentParams, pg).c();
            if (postData.b() == 0) {
                PayuConfig payuConfig = new PayuConfig();
                payuConfig.a(0);
                payuConfig.a(postData.a());
                Intent payment = new Intent(this, PaymentsActivity.class);
                payment.putExtra("payuConfig", payuConfig);
                startActivityForResult(payment, 100);
                return;
            }
        } catch (Exception ignored) {
        }
        setResult(104);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            setResult(resultCode, data);
            finish();
        }
    }
}
