package com.pelviria.rechargesdk.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlarel.planhound.CheckCallLogActivity;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.recharge.RechargeFragment;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.Store;
import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.InitiateActivity;
import com.pelviria.rechargesdk.OrderDatabase;
import com.pelviria.rechargesdk.StatusCheckerService;
import com.pelviria.rechargesdk.order.RechargeConnector;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RechargeSdkTest {
    @Rule
    public BackendRule backend = new BackendRule();
    Application app;
    Store.Account account;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.baseUrl = backend.url;
        account = Store.signUp("sdk@example.com", "secret", "Sdk", "9876543210");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", account.token).commit();
    }

    /** Idles the main looper until the value is non-null (tasks and the backend run on their own threads). */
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

    Intent nextActivity() throws Exception {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rechargeTabPackWithCouponReachesTheSdkPaymentScreen() throws Exception {
        app.getSharedPreferences(com.lorlarel.planhound.AppConfig.sharedPrefsName, 0).edit()
                .putString("coupon_code", "WELCOME50").putBoolean("new_coupon_available", true).commit();
        CheckCallLogActivity host = Robolectric.buildActivity(CheckCallLogActivity.class).setup().get();
        FrameLayout page = new FrameLayout(host);
        page.setId(R.id.main_pager);
        host.setContentView(page);
        RechargeFragment form = new RechargeFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_pager, form).commitNow();
        form.numberEdit.setText("9812345678");
        await(() -> RechargeFragment.operatorCode.isEmpty() ? null : true);
        com.lorlarel.planhound.PackInfo pack = new com.lorlarel.planhound.PackInfo();
        pack.packId = "a-d1";
        pack.amount = "98";
        pack.operatorCode = "1";
        form.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("pack", pack));
        android.widget.Button coupon = (android.widget.Button) form.getView().findViewById(R.id.choose_coupon_btn);
        await(() -> coupon.getText().toString().equals("use coupon") ? true : null);
        coupon.performClick();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's own start (first-run setup) is not checked here
        }
        form.rechargeButton.performClick();
        Intent next = nextActivity();
        assertEquals(RechargePaymentActivity.class.getName(), next.getComponent().getClassName());
        RechargeConnector order = (RechargeConnector) next.getSerializableExtra("connector");
        assertEquals("9812345678", Store.order(order.txnId).number);
        RechargePaymentActivity screen = Robolectric.buildActivity(RechargePaymentActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, screen.upiRadio.getVisibility());
        assertEquals(View.VISIBLE, screen.walletRadio.getVisibility());
        assertEquals("Pay \u20b998", screen.payButton.getText().toString());
        assertEquals("Recharging Airtel 1GB 3G Pack 9812345678", screen.headerText.getText().toString());
        assertEquals("You'll get a cash back amount of \u20b950", RechargePaymentActivity.cashbackHintText.getText().toString());
        // its terms and FAQ links open pages of the app's server
        screen.termsTextView.performClick();
        assertTrue(BackendRule.page(shadowOf(screen).getNextStartedActivity().getStringExtra("uri")).contains("<h1>Terms of Use</h1>"));
        screen.faqLink.performClick();
        assertTrue(BackendRule.page(shadowOf(screen).getNextStartedActivity().getStringExtra("uri")).contains("<h1>Why are some payment options not displayed?</h1>"));
    }

    @Test
    public void initiateActivityWithoutPackAndRegionStillCreatesTheOrder() throws Exception {
        Intent start = new Intent(app, InitiateActivity.class).putExtra("token", account.token)
                .putExtra("number", "9812345678").putExtra("opcode", "9").putExtra("value", "20").putExtra("type", "mobile");
        Robolectric.buildActivity(InitiateActivity.class, start).setup();
        Intent next = nextActivity();
        assertEquals(RechargePaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("pack_id"));
        assertEquals("20", ((RechargeConnector) next.getSerializableExtra("connector")).amount);
    }

    @Test
    public void initiateActivityErrorIsNotSentAgainWhenTheUserReturns() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = new Intent(app, InitiateActivity.class).putExtra("token", account.token)
                .putExtra("number", "9812345678").putExtra("opcode", "9").putExtra("type", "mobile");
        ActivityController<InitiateActivity> screen = Robolectric.buildActivity(InitiateActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        screen.pause().stop().restart().start().resume();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void paidResultFromThePaymentScreenShowsTheFetchedStatus() throws Exception {
        Intent start = new Intent(app, InitiateActivity.class).putExtra("token", account.token)
                .putExtra("number", "9812345678").putExtra("opcode", "2").putExtra("value", "10").putExtra("type", "mobile");
        Robolectric.buildActivity(InitiateActivity.class, start).setup();
        Intent next = nextActivity();
        String txnId = ((RechargeConnector) next.getSerializableExtra("connector")).txnId;
        ActivityController<RechargePaymentActivity> controller = Robolectric.buildActivity(RechargePaymentActivity.class, next).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only the status screens opened after the payment are checked here
        }
        controller.pause();
        controller.get().onActivityResult(0, 100, null);
        controller.resume();
        assertEquals(StatusActivity.class.getName(), nextActivity().getComponent().getClassName());
        RechargeStatus fetched = (RechargeStatus) nextActivity().getSerializableExtra("status");
        assertEquals(txnId, fetched.orderId);
        assertEquals("Recharge In Progress", fetched.status);
    }

    @Test
    public void pointsPaymentWithShortBalanceIsRefused() throws Exception {
        account.balance = new BigDecimal("5");
        RechargeConnector order = new RechargeConnector("2", "9812345678", "1", "10", "mobile", "", "", "true", "", "", "", "", "", "");
        order.connect(app);
        Intent pay = new Intent(app, OtherPaymentsActivity.class).putExtra("connector", order).putExtra("payment_option", "wa");
        Activity screen = Robolectric.buildActivity(OtherPaymentsActivity.class, pay).setup().get();
        await(screen::isFinishing);
        String[] result = shadowOf(screen).getResultIntent().getStringExtra("result").split(",");
        assertEquals("false", result[0]);
        assertEquals("7", result[2]);
        assertEquals(new BigDecimal("5"), account.balance);
    }

    @Test
    public void statusScreenSchedulesThePollerWhoseStatusTextReachesTheNotification() throws Exception {
        RechargeConnector order = new RechargeConnector("2", "9812345678", "1", "10", "mobile", "", "", "true", "", "", "", "", "", "");
        order.connect(app);
        // the app's own follow-up opens OrderDB first: the SDK's order shares its table
        Robolectric.buildService(com.lorlarel.planhound.StatusCheckerService.class).create().startCommand(0, 1);
        Intent shown = new Intent(app, StatusActivity.class).putExtra("status", new RechargeStatus(order.txnId, "Airtel",
                "9812345678", "10", "Recharge In Progress", "2", ""));
        Robolectric.buildActivity(StatusActivity.class, shown).setup();
        Store.settle(Store.order(order.txnId), true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(StatusCheckerService.class, poll).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = await(() -> shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0));
        assertEquals("Failure", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        OrderDatabase store = new OrderDatabase(app);
        store.loadOrders(app.openOrCreateDatabase("OrderDB", Context.MODE_PRIVATE, null));
        assertTrue(store.orders.isEmpty());
    }
}
