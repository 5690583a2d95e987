package com.lorlarel.planhound.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.lorlarel.planhound.CheckCallLogActivity;
import com.lorlarel.planhound.PlansTest;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.ratecards.RatecardActivity;
import com.lorlarel.planhound.ratecards.RatecardFragment;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recharge tab's form, as the main screen hosts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFormTest {

    @Rule
    public BackendRule backend = new BackendRule();

    org.robolectric.android.controller.ActivityController<CheckCallLogActivity> controller;
    CheckCallLogActivity host;
    RechargeFragment form;

    /** Idles the main looper until the value is non-null (Volley and the backend run on their own threads). */
    public static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("timed out");
    }

    @Before
    public void clearForm() {
        RechargeFragment.mobileNumber = "";
        RechargeFragment.rechargeType = "mobile";
        RechargeFragment.operatorCode = "";
        RechargeFragment.operatorName = "";
        RechargeFragment.isPrepaid = "true";
        RechargeFragment.numberLookupDone = false;
    }

    /** Its menu receiver goes with the tab. */
    @org.junit.After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The recharge tab of the main screen, signed in with token (or signed out when null). */
    void open(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("mobile_number", "9810012345").putString("op", "1").putString("token", token == null ? "" : token).commit();
        controller = Robolectric.buildActivity(CheckCallLogActivity.class,
                new Intent().putExtra("switch-to", "recharge-screen")).setup();
        host = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof RechargeFragment) {
                form = (RechargeFragment) f;
            }
        }
    }

    /**
     * Signed out, a prepaid recharge goes through sign-in, which opens the payment screen with that
     * order, leaves SIM 1's number alone, and offers the saved numbers when the tab is back.
     */
    @Test
    public void prepaidRechargeSignedOutSignsInThenPays() throws Exception {
        Store.Account a = Store.signUp("r@example.com", "secret", "R", "9811012345");
        open(null);
        form.numberEdit.setText("9811012345");
        await(() -> "9".equals(RechargeFragment.operatorCode) ? true : null);
        // a pack picked on the rate cards keeps the typed number
        form.getView().findViewById(R.id.ratecard_button).performClick();
        final RatecardActivity rates = Robolectric.buildActivity(RatecardActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RatecardFragment data = await(() -> {
            RatecardFragment tab = PlansTest.tab(rates, "data");
            return tab != null && tab.adapter.items.size() == 1 ? tab : null;
        });
        ((android.widget.ListView) data.getView().findViewById(R.id.rate_card_listview)).performItemClick(null, 0, 0);
        form.onActivityResult(200, 200, shadowOf(rates).getResultIntent());
        assertEquals("9811012345", form.numberEdit.getText().toString());
        assertEquals("95", ((EditText) form.getView().findViewById(R.id.recharge_amount)).getText().toString());
        assertTrue(((android.widget.RadioButton) form.getView().findViewById(R.id.radio_special)).isChecked());
        form.rechargeButton.performClick();

        Intent signin = shadowOf(host).getNextStartedActivity();
        assertEquals(RechargeSignupActivity.class.getName(), signin.getComponent().getClassName());
        assertEquals("9811012345", signin.getStringExtra("number"));
        final RechargeSignupActivity signup = Robolectric.buildActivity(RechargeSignupActivity.class, signin).setup().get();
        signup.findViewById(R.id.signup_switch).performClick();
        ((EditText) signup.findViewById(R.id.signup_email)).setText("r@example.com");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("wrong");
        signup.findViewById(R.id.signup_button).performClick();
        await(() -> signup.messageView.getText().length() > 0 ? true : null);
        assertFalse(signup.isFinishing());

        ((EditText) signup.findViewById(R.id.signup_password)).setText("secret");
        signup.findViewById(R.id.signup_button).performClick();
        Intent payment = await(() -> {
            Intent next = shadowOf(signup).getNextStartedActivity();
            return next == null || next.getComponent().getClassName().endsWith("RechargePaymentActivity") ? next : null;
        });
        assertEquals("95", ((com.lorlarel.planhound.model.PaymentConnector) payment.getSerializableExtra("connector")).amount);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(signup);
        assertEquals(a.token, prefs.getString("token", ""));
        assertEquals("r@example.com", prefs.getString("email", ""));
        assertEquals("com.lorlarel.planhound.recharge.RechargePaymentActivity", payment.getComponent().getClassName());
        assertEquals("9811012345", payment.getStringExtra("number"));
        assertEquals("95", payment.getStringExtra("value"));
        assertEquals("9", payment.getStringExtra("opcode"));
        assertEquals("Vodafone", payment.getStringExtra("operator"));
        assertEquals("mobile", payment.getStringExtra("type"));
        assertEquals("true", payment.getStringExtra("connectionType"));
        assertTrue(signup.isFinishing());
        assertEquals("9810012345", prefs.getString("mobile_number", ""));
        controller.pause().stop().restart().start().resume();
        assertEquals(android.view.View.VISIBLE, form.getView().findViewById(R.id.viewnumbercontainer).getVisibility());
    }

    /** A saved number, picked in the numbers dialog, fills the form; the strip of previous recharges lists it. */
    @Test
    public void savedNumberFillsTheForm() throws Exception {
        Store.Account a = Store.signUp("s@example.com", "secret", "S", "9810012345");
        Store.Order o = Store.newOrder(a, "mobile", "199");
        o.number = "9822012345";
        o.operator = "4";
        o.region = "13";
        open(a.token);
        final RecyclerView strip = (RecyclerView) form.getView().findViewById(R.id.previous_recharges_recyclerview);
        await(() -> strip.findViewHolderForAdapterPosition(0));
        form.getView().findViewById(R.id.viewnumbercontainer).performClick();
        final android.widget.ListView list = await(() -> form.numbersDialog.getView() == null ? null
                : (android.widget.ListView) form.numbersDialog.getView().findViewById(R.id.numbers_list_view));
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        // the numbers screen lists the same numbers and hands back the one picked
        NumbersActivity picker = Robolectric.buildActivity(NumbersActivity.class, new Intent().putParcelableArrayListExtra("numbers",
                new java.util.ArrayList<>(java.util.Arrays.asList((UserNumber) list.getAdapter().getItem(0))))).setup().get();
        shadowOf((android.widget.ListView) picker.findViewById(R.id.listView1)).performItemClick(0);
        assertEquals(101, shadowOf(picker).getResultCode());
        assertEquals("9822012345", ((UserNumber) shadowOf(picker).getResultIntent().getParcelableExtra("number")).number);
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9822012345", form.numberEdit.getText().toString());
        assertEquals("Idea", ((android.widget.Spinner) form.getView().findViewById(R.id.recharge_operator)).getSelectedItem());
        assertEquals("199", ((EditText) form.getView().findViewById(R.id.recharge_amount)).getText().toString());
        assertEquals("4", RechargeFragment.operatorCode);
    }

    /** A reminder's number fills the form once; a number typed afterwards stays when the tab resumes. */
    @Test
    public void reminderNumberFillsTheFormOnce() throws Exception {
        open(null);
        host.getIntent().putExtra("contains_number", true)
                .putExtra("number", new UserNumber("mobile", "9822012345", "4", "Idea", "199"));
        controller.pause().resume();
        assertEquals("9822012345", form.numberEdit.getText().toString());
        form.numberEdit.setText("9811012345");
        controller.pause().resume();
        assertEquals("9811012345", form.numberEdit.getText().toString());
    }

    /** A leading +91 or 91 goes; a ten-digit number that starts with 91 stays whole. */
    @Test
    public void countryCodeIsStrippedFromTypedNumbers() throws Exception {
        open(null);
        String[][] cases = {{"+919811012345", "9811012345"}, {"+918123456789", "8123456789"},
                {"919811012345", "9811012345"}, {"9198765432", "9198765432"}};
        for (String[] c : cases) {
            form.numberEdit.setText(c[0]);
            assertEquals(c[0], c[1], RechargeFragment.mobileNumber);
        }
    }

    /** The form does not check the number: an empty one reaches the backend, whose refusal is shown. */
    @Test
    public void emptyNumberIsRefusedByTheBackend() throws Exception {
        Store.Account a = Store.signUp("e@example.com", "secret", "E", "9810012345");
        open(a.token);
        ((EditText) form.getView().findViewById(R.id.recharge_amount)).setText("10");
        form.rechargeButton.performClick();
        assertEquals("Please enter the number and choose its operator",
                await(() -> ShadowToast.getTextOfLatestToast()));
    }

    /** The campaign's coupon slides in; applied, removed and applied again, it goes with the order and gives its cashback. */
    @Test
    public void campaignCouponIsAppliedToTheOrder() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(com.lorlarel.planhound.AppConfig.sharedPrefsName, 0).edit()
                .putString("coupon_code", "WELCOME50").putBoolean("new_coupon_available", true).commit();
        open(null);
        final Button coupon = (Button) form.getView().findViewById(R.id.choose_coupon_btn);
        await(() -> coupon.getText().toString().equals("use coupon") ? true : null);
        coupon.performClick();
        assertEquals("Remove coupon", coupon.getText().toString());
        coupon.performClick();
        assertEquals("Apply coupon", coupon.getText().toString());
        coupon.performClick();
        form.numberEdit.setText("9811012345");
        ((EditText) form.getView().findViewById(R.id.recharge_amount)).setText("249");
        form.rechargeButton.performClick();
        Intent signup = shadowOf(host).getNextStartedActivity();
        assertEquals("WELCOME50", signup.getStringExtra("coupon_code"));

        // signed up, the order's payment screen shows the coupon's cashback
        RechargeSignupActivity gate = Robolectric.buildActivity(RechargeSignupActivity.class, signup).setup().get();
        gate.nameEdit.setText("New");
        gate.emailEdit.setText("new@example.com");
        gate.passwordEdit.setText("secret");
        gate.submitButton.performClick();
        Intent payment = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(RechargePaymentActivity.class, payment).setup();
        assertEquals("You'll get a cash back amount of \u20B950", RechargePaymentActivity.cashbackText.getText().toString());
    }

    /** The account menu: chat opens the support mail, recharge points from the backend, then log out. */
    @Test
    public void accountMenuShowsPointsAndLogsOut() throws Exception {
        Store.Account a = Store.signUp("p@example.com", "secret", "P", "9810012345");
        a.balance = new java.math.BigDecimal("120");
        open(a.token);
        shadowOf(host).clickMenuItem(R.id.main_chat);
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@ratebook.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        LocalBroadcastManager.getInstance(host).sendBroadcast(
                new Intent("menu-item-action-bar").putExtra("menu_item_id", R.id.points_menu_item));
        assertEquals("Your recharge points are \u20b9 120", await(() -> {
            android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d == null || d instanceof android.app.ProgressDialog ? null : shadowOf(d).getMessage().toString();
        }));
        LocalBroadcastManager.getInstance(host).sendBroadcast(
                new Intent("menu-item-action-bar").putExtra("menu_item_id", R.id.logout_menu_item));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(host).getString("token", null));
        assertEquals("Sign Up/Sign In", form.signupText.getText().toString());
    }

    /** Category tabs: postpaid keeps the operators that take bills, with the fee; bills ask their fields; vouchers Self/Others. */
    @Test
    public void eachCategoryShowsItsForm() throws Exception {
        open(null);
        android.view.View v = form.getView();
        android.widget.Spinner operator = (android.widget.Spinner) v.findViewById(R.id.recharge_operator);
        ((android.widget.RadioButton) v.findViewById(R.id.radio_postpaid)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, operator.getCount());
        operator.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BSNL", operator.getSelectedItem());
        assertTrue(((android.widget.TextView) v.findViewById(R.id.recharge_message)).getText().toString().contains("extra charge of 1.0%"));

        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) v.findViewById(R.id.view_pager);
        tabs.setCurrentItem(RechargeFragment.rechargeOptions.repository.typeNames.indexOf("landline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("landline", RechargeFragment.rechargeType);
        assertEquals(android.view.View.GONE, v.findViewById(R.id.radiogroup_conntype).getVisibility());
        assertEquals("Account Number", ((android.widget.TextView) v.findViewById(R.id.op1_label)).getText().toString());
        assertEquals(android.view.View.VISIBLE, v.findViewById(R.id.op1_container).getVisibility());

        tabs.setCurrentItem(RechargeFragment.rechargeOptions.repository.typeNames.indexOf("movies"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, v.findViewById(R.id.tncs_button).getVisibility());
        assertEquals(android.view.View.VISIBLE, v.findViewById(R.id.recharge_amount_spinner).getVisibility());
        assertEquals(android.view.View.GONE, v.findViewById(R.id.op3_container).getVisibility());
        ((android.widget.RadioButton) v.findViewById(R.id.radio_voucher_others)).setChecked(true);
        assertEquals(android.view.View.VISIBLE, v.findViewById(R.id.op3_container).getVisibility());
    }
}
