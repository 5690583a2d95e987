package com.lorlarel.planhound.payuui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.model.PaymentConnector;
import com.lorlarel.planhound.recharge.PaymentsActivity;
import com.lorlarel.planhound.recharge.RechargePaymentActivity;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PostData;

/**
 * The PayU hub for credit cards (cc), PayUmoney (pp) and cash cards (CASH): builds the PayU
 * payment for the order; a credit card goes on to the card form, the others straight to the PayU
 * page in PaymentsActivity. The result comes back unchanged to the payment screen, as the card
 * screen passes it; a payment PayU refuses to build returns 104.
 */
public class PayUMainActivity extends AppCompatActivity {
    public static RechargePaymentActivity rechargeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PaymentConnector order = (PaymentConnector) intent.getSerializableExtra("connector");
        TextView message = new TextView(this);
        message.setText("Processing " + intent.getStringExtra("payment_option_title") + " ...");
        setContentView(message);

        String query = "auth_token=" + PreferenceManager.getDefaultSharedPreferences(this).getString("token", "")
                + "&mode=" + order.mode + "&txamount=" + order.amount + "&txnid=" + order.txnId
                + "&sid=" + order.number + "&hash=" + order.hash;
        PaymentParams paymentParams = new PaymentParams();
        paymentParams.a(AppConfig.payuMerchantKey);
        paymentParams.c(order.amount);
        paymentParams.d(AppConfig.productInfo);
        paymentParams.e(order.firstName);
        paymentParams.f(order.email);
        paymentParams.b(order.txnId);
        paymentParams.g(AppConfig.baseUrl + "/recharge/recieve?" + query);
        paymentParams.h(AppConfig.baseUrl + "/recharge/failure?" + query);
        paymentParams.k(intent.getStringExtra("payment_option"));
        paymentParams.l("");
        paymentParams.m("");
        paymentParams.n("");
        paymentParams.o("");
        paymentParams.j(order.number);
        paymentParams.i(order.hash);
        paymentParams.p(order.udf);
        if (order.mode.equalsIgnoreCase("cc")) {
            Intent card = new Intent(this, PayUCreditDebitCardActivity.class);
            card.putExtra("payment_params", paymentParams);
            card.putExtra("payuConfig", new PayuConfig());
            card.putExtra("connector", order);
            startActivityForResult(card, 100);
            return;
        }
        try {
            PostData postData = new com.payu.india.d.b_2(paymentParams,
                    order.mode.equalsIgnoreCase("pp") ? "PAYU_MONEY" : "CASH").c();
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
