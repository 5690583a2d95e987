package com.lorlarel.planhound.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorlarel.planhound.OrderStore;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.StatusCheckerService;
import com.lorlarel.planhound.model.PaymentConnector;
import com.lorlarel.planhound.payuui.PayUCreditDebitCardActivity;
import com.lorlarel.planhound.payuui.PayUNetBankingActivity;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public BackendRule backend = new BackendRule();
    Application app;
    Store.Account account;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        account = Store.signUp("pay@example.com", "secret", "Pay", "9876543210");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", account.token).commit();
    }

    /** Idles the main looper until the value is non-null and not false (tasks and the backend run on their own threads). */
    static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
        }
        fail("timed out");
        return null;
    }

    /** The payment screen as sign-in opens it: the form's recharge, ordered on the server. */
    RechargePaymentActivity paymentScreen() throws Exception {
        Intent form = new Intent(app, RechargePaymentActivity.class).putExtra("number", "9812345678")
                .putExtra("value", "10").putExtra("opcode", "1").putExtra("type", "mobile")
                .putExtra("connectionType", "true");
        new PaymentConnector.OrderTask(app, form).execute();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(RechargePaymentActivity.class, next).setup().get();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void giveBack(Activity from, Activity to, Intent request) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** No points: no wallet options; the failed card payment's status screen offers a refund. */
    @Test
    public void cardPaymentEndsOnTheStatusScreenWithTheFailedOrderStored() throws Exception {
        account.verifiedPhones.add("9876543210");
        RechargePaymentActivity payment = paymentScreen();
        for (int walletOption : new int[]{R.id.wallet_radio_btn, R.id.partial_wallet, R.id.payu_wallet}) {
            assertEquals(View.GONE, payment.findViewById(walletOption).getVisibility());
        }
        payment.secondRadio.performClick();
        ShadowActivity.IntentForResult card = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(PayUCreditDebitCardActivity.class.getName(), card.intent.getComponent().getClassName());

        Activity cardScreen = Robolectric.buildActivity(PayUCreditDebitCardActivity.class, card.intent).setup().get();
        ((EditText) cardScreen.findViewById(R.id.edit_text_name_on_card)).setText("Pay");
        ((EditText) cardScreen.findViewById(R.id.edit_text_card_number)).setText("4111111111111111");
        ((EditText) cardScreen.findViewById(R.id.edit_text_expiry_month)).setText("12/34");
        ((EditText) cardScreen.findViewById(R.id.edit_text_card_cvv)).setText("123");
        cardScreen.findViewById(R.id.button_card_make_payment).performClick();
        ShadowActivity.IntentForResult browser = shadowOf(cardScreen).getNextStartedActivityForResult();
        Activity payu = Robolectric.buildActivity(PaymentsActivity.class, browser.intent).setup().get();
        await(payu::isFinishing);
        giveBack(payu, cardScreen, browser.intent);
        giveBack(cardScreen, payment, card.intent);

        Intent shown = shadowOf(payment).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), shown.getComponent().getClassName());
        RechargeOrder order = (RechargeOrder) shown.getSerializableExtra("status");
        assertEquals("7", order.statusCode);
        assertEquals("Payment Failed", order.status);
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, shown).setup().get();
        assertEquals(View.VISIBLE, status.findViewById(R.id.refund_button).getVisibility());
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation != null
                && String.valueOf(shadowOf(alarm.operation).getSavedIntent().getComponent()).contains("/" + StatusCheckerService.class.getName() + "}")));
        Cursor stored = app.openOrCreateDatabase("OrderDB", Context.MODE_PRIVATE, null)
                .rawQuery("SELECT status_code, completed FROM orders WHERE order_id = ?", new String[]{order.orderId});
        assertTrue(stored.moveToFirst());
        assertEquals("7", stored.getString(0));
        assertEquals(1, stored.getInt(1));
        stored.close();
    }

    @Test
    public void anExpiryWithoutItsSlashIsRefused() throws Exception {
        account.verifiedPhones.add("9876543210");
        RechargePaymentActivity payment = paymentScreen();
        payment.secondRadio.performClick();
        Intent card = shadowOf(payment).getNextStartedActivityForResult().intent;
        Activity cardScreen = Robolectric.buildActivity(PayUCreditDebitCardActivity.class, card).setup().get();
        ((EditText) cardScreen.findViewById(R.id.edit_text_name_on_card)).setText("Pay");
        ((EditText) cardScreen.findViewById(R.id.edit_text_card_number)).setText("4111111111111111");
        ((EditText) cardScreen.findViewById(R.id.edit_text_expiry_month)).setText("12345");
        ((EditText) cardScreen.findViewById(R.id.edit_text_card_cvv)).setText("123");
        cardScreen.findViewById(R.id.button_card_make_payment).performClick();
        assertEquals("Please enter the Expiry month and year in MM/YY format", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void netBankingWithoutItsExtrasCloses() {
        Activity bank = Robolectric.buildActivity(PayUNetBankingActivity.class).setup().get();
        assertEquals("Could not get netbanking list Data from the previous activity", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.isFinishing());
    }

    @Test
    public void netBankingReportsThroughTheJsBridge() throws Exception {
        account.verifiedPhones.add("9876543210");
        RechargePaymentActivity payment = paymentScreen();
        payment.thirdRadio.performClick();
        ShadowActivity.IntentForResult request = shadowOf(payment).getNextStartedActivityForResult();
        PayUNetBankingActivity bank = Robolectric.buildActivity(PayUNetBankingActivity.class, request.intent).setup().get();
        bank.findViewById(R.id.button_pay_now).performClick();
        WebView page = (WebView) bank.findViewById(R.id.netbanking_webview);
        assertEquals(View.VISIBLE, page.getVisibility());

        // The redirect page as the WebView posts it; its script reports through the "order" bridge.
        PaymentConnector order = (PaymentConnector) request.intent.getSerializableExtra("connector");
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url + "/tpslredirect").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("auth_token=" + account.token + "&txid=" + order.txnId + "&txamount=10&bank=50").getBytes("UTF-8"));
        }
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                html.write(buf, 0, n);
            }
        }
        Matcher call = Pattern.compile("setOrderStatus\\((.*)\\);").matcher(html.toString("UTF-8"));
        assertTrue(call.find());
        JSONArray args = new JSONArray("[" + call.group(1) + "]");
        Object bridge = shadowOf(page).getJavascriptInterface("order");
        Method report = bridge.getClass().getMethod("setOrderStatus", String.class, String.class, String.class,
                String.class, String.class);
        report.setAccessible(true);
        report.invoke(bridge, args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));

        Intent shown = shadowOf(bank).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), shown.getComponent().getClassName());
        RechargeOrder status = (RechargeOrder) shown.getSerializableExtra("status");
        assertEquals(order.txnId, status.orderId);
        assertEquals("7", status.statusCode);
    }

    @Test
    public void wrongOtpIsRefusedAndTheRightOneOpensTheCardForm() throws Exception {
        RechargePaymentActivity payment = paymentScreen();
        payment.secondRadio.performClick();
        Intent card = shadowOf(payment).getNextStartedActivityForResult().intent;
        final Activity cardScreen = Robolectric.buildActivity(PayUCreditDebitCardActivity.class, card).setup().get();
        final View pay = cardScreen.findViewById(R.id.button_card_make_payment);
        assertEquals(View.GONE, pay.getVisibility());
        ((EditText) cardScreen.findViewById(R.id.otp_phone_number)).setText("9876543210");
        cardScreen.findViewById(R.id.otp_initiate_button).performClick();
        String otp = await(() -> account.otps.get("9876543210"));

        ((EditText) cardScreen.findViewById(R.id.otp_code)).setText(otp.equals("111111") ? "222222" : "111111");
        cardScreen.findViewById(R.id.otp_confirm_button).performClick();
        await(() -> "Invalid OTP, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pay.getVisibility());
        assertTrue(account.verifiedPhones.isEmpty());

        ((EditText) cardScreen.findViewById(R.id.otp_code)).setText(otp);
        cardScreen.findViewById(R.id.otp_confirm_button).performClick();
        await(() -> pay.getVisibility() == View.VISIBLE);
    }

    @Test
    public void statusPollerUpdatesAPendingOrderAndNotifies() throws Exception {
        PaymentConnector order = new PaymentConnector();
        order.connect(app, new Intent().putExtra("number", "9812345678").putExtra("value", "10").putExtra("opcode", "1"));
        SQLiteDatabase db = app.openOrCreateDatabase("OrderDB", Context.MODE_PRIVATE, null);
        new OrderStore(app).insertOrder(db, new RechargeOrder(order.txnId, "Airtel", "9812345678", "10",
                "Recharge In Progress", "", ""));
        db.close();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Still pending on the server: one more check is counted, the order stays pending.
        Robolectric.buildService(StatusCheckerService.class).create().startCommand(0, 1);
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        OrderStore store = new OrderStore(app);
        store.loadOrders(app.openOrCreateDatabase("OrderDB", Context.MODE_PRIVATE, null));
        assertEquals(1, store.orders.get(0).retryCount);

        Store.settle(Store.order(order.txnId), true);
        Robolectric.buildService(StatusCheckerService.class).create().startCommand(0, 2);
        Notification shown = await(() -> {
            List<Notification> all = shadowOf(manager).getAllNotifications();
            return all.size() == 1 && "Failure".equals(String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)))
                    ? all.get(0) : null;
        });
        assertEquals(StatusActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification opens the status the latest check found.
        assertEquals("Failure", ((RechargeOrder) shadowOf(shown.contentIntent).getSavedIntent().getSerializableExtra("status")).status);
        store.loadOrders(app.openOrCreateDatabase("OrderDB", Context.MODE_PRIVATE, null));
        assertTrue(store.orders.isEmpty());
    }

    @Test
    public void termsLinkOpensTheTermsAndUncheckedTermsRefusePayment() throws Exception {
        RechargePaymentActivity payment = paymentScreen();
        payment.termsTextView.performClick();
        assertTrue(BackendRule.page(shadowOf(payment).getNextStartedActivity().getStringExtra("uri")).contains("<h1>Terms of Use</h1>"));
        payment.termsCheckBox.setChecked(false);
        payment.secondRadio.performClick();
        assertEquals("Please check the terms and conditions before payment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertTrue(RechargePaymentActivity.payButton.isClickable());
    }

    @Test
    public void walletShowsPointsConfirmsTheAccountAndAddsPointsThroughTheSdk() throws Exception {
        account.balance = new java.math.BigDecimal("25");
        account.pointsExpiry = new java.util.Date(System.currentTimeMillis() + 86400000L);
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        await(() -> wallet.expiryDateText.getVisibility() == View.VISIBLE);
        assertEquals("Expiry Date : " + Store.date(account.pointsExpiry), wallet.expiryDateText.getText().toString());
        assertEquals("\u20b925", ((android.widget.TextView) wallet.balanceSwitcher.getCurrentView()).getText().toString());

        wallet.confirmationCodeInput.setText(account.confirmationCode);
        wallet.confirmButton.performClick();
        await(() -> "Your account is confirmed".equals(wallet.infoMessage.getText().toString()));
        assertTrue(account.verified);

        wallet.amountInput.setText("50");
        wallet.addAmountButton.performClick();
        Intent topUp = await(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(topUp.getBooleanExtra("add_recharge_points", false));
        assertEquals("wallet", Store.orders(account).get(0).type);
        assertEquals("pending", Store.orders(account).get(0).payment);
    }
}
