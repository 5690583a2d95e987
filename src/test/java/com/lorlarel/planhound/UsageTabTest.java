package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlarel.planhound.server.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The usage tab, the main screen's first tab: a period, the details screen, the data limit, the cards. */
@RunWith(RobolectricTestRunner.class)
public class UsageTabTest {

    @Rule public final BackendRule backend = new BackendRule();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private CheckCallLogActivity main;

    private UsageFragment open(String conntype) {
        prefs.edit().putString("mobile_number", "9810012345").putString("op", "1").putString("region", "5")
                .putString("conntype", conntype).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(CheckCallLogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (UsageFragment) ((MainPagerAdapter) CheckCallLogActivity.currentPager.getAdapter()).getItem(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void yesterdayCountsOnlyYesterdaysCallsAndPinsItsStart() {
        UsageFragment tab = open("prepaid");
        MatrixCursor calls = PhoneLogsProvider.calls();
        calls.addRow(new Object[]{1, "9810012345", UsageLoadTest.daysAgo(1, 10), 90, 2});
        calls.addRow(new Object[]{2, "9810012345", UsageLoadTest.daysAgo(0, 9), 300, 2});
        PhoneLogsProvider.sms();
        tab.onIntervalSelected(R.id.interval_yesterday);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2L, (long) AppConfig.usageTotals[1].outgoingLocalMinutes);
        assertEquals("2 MINS", prefs.getString("notification_calls", ""));
        String yesterday = new SimpleDateFormat("d MMM yyyy").format(UsageLoadTest.daysAgo(1, 0));
        assertEquals(yesterday, text(tab.getView(), R.id.daterangebuttonstart));
        assertEquals(yesterday, text(tab.getView(), R.id.daterangebuttonend));
        tab.getView().findViewById(R.id.set_date_pin).performClick();
        assertEquals(UsageLoadTest.daysAgo(1, 0) / 1000, prefs.getLong("pinned_start_date", 0) / 1000);
    }

    @Test
    public void chartOpensTheDataBreakdown() {
        UsageFragment tab = open("prepaid");
        UsageDatabaseHelper.addDataUsage(new UsageDatabaseHelper(main).getWritableDatabase(), 3072, 1024);
        tab.refreshCharts();
        tab.getView().findViewById(R.id.chart1_wrapper).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(UsageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("data", details.getStringExtra("type"));

        UsageDetailsActivity screen = Robolectric.buildActivity(UsageDetailsActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("4 MB", text(screen.getWindow().getDecorView(), R.id.Detailtext12));
        assertEquals("Data In : 3.0 MB", UsageDetailsActivity.moreFragment.aDetails.getText().toString());
        assertEquals("Data Out : 1.0 MB", UsageDetailsActivity.moreFragment.bDetails.getText().toString());
    }

    @Test
    public void billingIntervalOfAnExpiredPeriodAfterAWeekShowsTheLastThirtyDays() {
        UsageFragment tab = open("prepaid");
        prefs.edit().putString("billing_period_from", "2020-01-01").putString("billing_period_to", "2020-01-31").commit();
        tab.getView().findViewById(R.id.chart1_wrapper).performClick();
        UsageDetailsActivity screen = Robolectric.buildActivity(UsageDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.selectInterval(R.id.interval_week);
        screen.selectInterval(R.id.billing_date);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Calendar day = Calendar.getInstance();
        assertEquals(String.format("%te/%tb/%tY", day, day, day), screen.endDateButton.getText().toString());
        day.add(Calendar.DATE, -30);
        assertEquals(String.format("%te/%tb/%tY", day, day, day), screen.startDateButton.getText().toString());
    }

    @Test
    public void postpaidDataLimitSetsTheBillingCycle() {
        UsageDatabaseHelper.addDataUsage(new UsageDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(), 3072, 1024);
        UsageFragment tab = open("postpaid");
        tab.getView().findViewById(R.id.enable_datalimit_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pdl_data_limit)).setText("20");
        ((EditText) dialog.findViewById(R.id.pdl_data_startdate)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(f.format(first.getTime()), prefs.getString("billing_period_from", ""));
        first.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(f.format(first.getTime()), prefs.getString("billing_period_to", ""));
        assertEquals("20", prefs.getString("postpaid_data_limit", ""));
        // the figures show at once: 4 MB used of 20
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.postpaid_datalimit_layout).getVisibility());
        assertEquals("20%", text(tab.getView(), R.id.pdl_percent));
        assertEquals("16 MB", text(tab.getView(), R.id.pdl_data_remaining));
        assertEquals((first.get(Calendar.DATE) - Calendar.getInstance().get(Calendar.DATE)) + " Days", text(tab.getView(), R.id.pdl_days_remaining));
        assertEquals(new SimpleDateFormat("d MMM yyyy").format(UsageLoadTest.daysAgo(Calendar.getInstance().get(Calendar.DATE) - 1, 0)),
                text(tab.getView(), R.id.daterangebuttonstart));
    }

    @Test
    public void cardsShowBalanceShareRateWebPagesAndHideEmptyCarousels() throws Exception {
        prefs.edit().putBoolean("accesibility_init", true).putString("ussd_bal", "120.50").commit();
        UsageFragment tab = open("prepaid");
        View root = tab.getView();
        assertEquals("\u20B9 120.50", text(root, R.id.ussd_actual_balance));
        assertEquals(View.GONE, root.findViewById(R.id.fresh_movies_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.card_campaigns).getVisibility());
        assertEquals(View.VISIBLE, root.getVisibility());
        root.findViewById(R.id.card_view_share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        ((android.widget.RatingBar) root.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("market://details?id=com.lorlarel.planhound", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(5f, prefs.getFloat("user_app_rating", 0), 0);
        // the web cards open their pages on the app's server
        for (int card : new int[]{R.id.card_broadband, R.id.card_speedtest, R.id.card_survey}) {
            root.findViewById(card).performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, BackendRule.page(url).contains("<h1>" + web.getStringExtra("title") + "</h1>"));
        }
    }

    /** A postpaid user's mobile recharge card: a postpaid pack chosen on the rate cards opens a postpaid form. */
    @Test
    public void mobileRechargeCardTakesAPostpaidPackToAPostpaidForm() throws Exception {
        UsageFragment tab = open("postpaid");
        tab.getView().findViewById(R.id.card_view8).performClick();
        final com.lorlarel.planhound.ratecards.RatecardActivity rates = Robolectric.buildActivity(
                com.lorlarel.planhound.ratecards.RatecardActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        PlansTest.await(() -> PlansTest.tab(rates, "plans") != null && PlansTest.tab(rates, "plans").adapter.items.size() == 1);
        ((android.widget.ListView) PlansTest.tab(rates, "plans").getView().findViewById(R.id.rate_card_listview)).performItemClick(null, 0, 0);
        tab.onActivityResult(200, 200, shadowOf(rates).getResultIntent());

        Robolectric.buildActivity(CheckCallLogActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((MainPagerAdapter) CheckCallLogActivity.currentPager.getAdapter()).getItem(CheckCallLogActivity.startTabIndex).getView();
        assertEquals("9810012345", text(form, R.id.recharge_number));
        assertEquals(true, ((android.widget.RadioButton) form.findViewById(R.id.radio_postpaid)).isChecked());
        assertEquals("false", com.lorlarel.planhound.recharge.RechargeFragment.isPrepaid);
    }
}
