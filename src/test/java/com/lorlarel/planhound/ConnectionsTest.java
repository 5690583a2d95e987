package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarel.planhound.recharge.UserNumber;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.BackendServer;
import com.lorlarel.planhound.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The connections tab syncs the user's connections and acts on them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Rule public final BackendRule backend = new BackendRule();

    Store.Account account;
    ConnectionsFragment tab;

    /** A prepaid number recharged six times (paid) and a postpaid number whose bill is due. */
    @Before public void signedInWithTwoNumbers() throws Exception {
        account = Store.signUp("user@example.com", "secret", "User", "9822012345");
        BackendServer.gateway = order -> true;
        for (int i = 1; i <= 6; i++) {
            Store.Order o = order("9822012345", "1", true, String.valueOf(100 + i));
            Store.settle(o, false);
        }
        BackendServer.gateway = BackendServer.UNPAID;
        order("9812345678", "9", false, "450");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mobile_number", "9822012345").putString("op", "1").putString("region", "13")
                .putString("token", account.token).commit();

        CheckCallLogActivity main = Robolectric.buildActivity(CheckCallLogActivity.class).setup().get();
        CheckCallLogActivity.currentPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ConnectionsFragment) tab = (ConnectionsFragment) f;
        shadowOf(main).clickMenuItem(R.id.main_refresh);
        Intent sync = shadowOf(main).getNextStartedService();
        Robolectric.buildService(ConnectionsSyncService.class, sync).create().startCommand(0, 1);
        waitFor(() -> tab.connectionsList.getAdapter() != null && tab.connectionsList.getAdapter().getCount() == 2);
    }

    Store.Order order(String number, String operator, boolean prepaid, String amount) {
        Store.Order o = Store.newOrder(account, "mobile", amount);
        o.number = number;
        o.operator = operator;
        o.region = "13";
        o.prepaid = prepaid;
        return o;
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    View row(String number) {
        ListView list = tab.connectionsList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ConnectionDetails) list.getAdapter().getItem(i)).subscriberId.equals(number))
                return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError(number);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test public void syncShowsBalancesBillsAndRecentRecharges() {
        View prepaid = row("9822012345");
        assertEquals("98220 12345", text(prepaid, R.id.connection_number));
        assertEquals("Last Recharge Amount", text(prepaid, R.id.connection_balance_text));
        // six past recharges: the three newest are shown
        assertEquals("\u20B9106", text(prepaid, R.id.recharge_amount_1));
        assertEquals("\u20B9104", text(prepaid, R.id.recharge_amount_3));

        View postpaid = row("9812345678");
        assertTrue(text(postpaid, R.id.connection_balance_text).startsWith("Bill Due"));
        assertEquals("\u20B9450", text(postpaid, R.id.connection_balance));
    }

    @Test public void deleteAndMarkAsPaidReachTheServer() throws Exception {
        row("9812345678").findViewById(R.id.paid_wrapper).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> account.paidBills.contains("9812345678"));
        for (ConnectionDetails c : new DatabaseHelper(RuntimeEnvironment.getApplication()).getConnections())
            assertEquals(false, c.isHotBill);

        row("9822012345").findViewById(R.id.delete_wrapper).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> account.hiddenNumbers.contains("9822012345"));
        assertEquals(1, new DatabaseHelper(RuntimeEnvironment.getApplication()).getConnections().size());
    }

    @Test public void payOpensTheRechargeTabWithTheBill() {
        row("9812345678").findViewById(R.id.connection_recharge_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("recharge-screen", next.getStringExtra("switch-to"));
        UserNumber number = next.getParcelableExtra("number");
        assertEquals("9812345678", number.number);
        assertEquals("450", number.amount);
        assertEquals("false", number.isPrepaid);
    }
}
