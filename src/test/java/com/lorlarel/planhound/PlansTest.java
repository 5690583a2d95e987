package com.lorlarel.planhound;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarel.planhound.ratecards.RatecardActivity;
import com.lorlarel.planhound.ratecards.RatecardAdapter;
import com.lorlarel.planhound.ratecards.RatecardFragment;
import com.lorlarel.planhound.recommendations.RecommendationManager;
import com.lorlarel.planhound.recommendations.RecommendationsActivity;
import com.lorlarel.planhound.recommendations.RecommendationsReceiver;
import com.lorlarel.planhound.recommendations.RecommendationsSyncService;
import com.lorlarel.planhound.server.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate cards, background recommendations and the best-plans screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    private void user(String op) {
        AppConfig.appContext = context;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("op", op).putString("region", "5")
                .putString("conntype", "prepaid").putString("mobile_number", "9810012345")
                .putBoolean("get_recommendations", true).commit();
    }

    /** A month's stored usage: 100 min local, 50 min STD, 2000 MB of data. */
    private void storedUsage() {
        SQLiteDatabase db = new UsageDatabaseHelper(context).getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        db.execSQL("INSERT INTO call_log_data (log_id, number, date, duration, type) VALUES (1, '9810012345', ?, 6000, 2)", new Object[]{now - 86400});
        db.execSQL("INSERT INTO call_log_data (log_id, number, date, duration, type) VALUES (2, '9820012345', ?, 3000, 2)", new Object[]{now - 2 * 86400});
        UsageDatabaseHelper.addDataUsage(db, 2048000, 0);
    }

    public static RatecardFragment tab(RatecardActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RatecardFragment && ((RatecardFragment) f).adapter != null
                    && AppConfig.ratecardCache.get(title) == ((RatecardFragment) f).adapter) {
                return (RatecardFragment) f;
            }
        }
        return null;
    }

    /** Browse packs: category tabs from the plans host, the next page on scroll, a pack returned. */
    @Test
    public void rateCardsPageOnScrollAndReturnTheChosenPack() throws Exception {
        user("3");
        final ActivityController<RatecardActivity> screen = Robolectric.buildActivity(RatecardActivity.class,
                new Intent(context, RatecardActivity.class).putExtra("switch-to", "topup-screen")).setup();
        final RatecardActivity activity = screen.get();
        await(() -> tab(activity, "topup") != null && tab(activity, "plans") != null
                && ((RatecardAdapter) AppConfig.ratecardCache.get("topup")).items.size() == 10);
        final RatecardFragment topups = tab(activity, "topup");
        ListView list = (ListView) topups.getView().findViewById(R.id.rate_card_listview);

        // scrolled to the end: the page after the last price (100), then an empty page ends paging
        topups.onScroll(list, 0, 11, 11);
        await(() -> topups.adapter.items.size() == 12);
        assertEquals("120", topups.adapter.items.get(11).price);
        topups.onScroll(list, 5, 8, 13);
        await(() -> topups.adapter.adOffset == 0);
        assertEquals(12, topups.adapter.items.size());

        // BSNL has no plans: the tab's empty state
        TextView empty = (TextView) tab(activity, "plans").getView().findViewById(R.id.empty_view);
        assertEquals("No vouchers in this category", empty.getText().toString());

        list.performItemClick(null, 1, 1);
        assertEquals(200, shadowOf(activity).getResultCode());
        PackInfo pack = (PackInfo) shadowOf(activity).getResultIntent().getSerializableExtra("pack");
        assertEquals("20", pack.amount);
        assertEquals("b-t2", pack.packId);
        assertEquals("BSNL", pack.operatorName);
        assertEquals("9810012345", pack.mobileNumber);
        assertEquals("9810012345", shadowOf(activity).getResultIntent().getStringExtra("number"));

        // a screen that the system recreates shows its tabs' first pages again
        screen.recreate();
        await(() -> tab(screen.get(), "topup") != null && ((RatecardAdapter) AppConfig.ratecardCache.get("topup")).items.size() == 10);
    }

    /**
     * Background recommendations: after 15 days the receiver asks for the notification (also in a
     * non-English locale), the service sends the stored usage, stores the ranked plans, broadcasts
     * and notifies. Costs a month: rental scaled to 30 days, calls at the plan's rates, data
     * through as many of the plan's data packs as needed.
     */
    @Test
    public void backgroundRefreshStoresPlansRankedByMonthlyCost() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        user("1");
        storedUsage();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("recommendation_time", new Date(System.currentTimeMillis() - 16L * 86400000).toString()).commit();
        final boolean[] done = {false};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter("recommendations-refresh-complete"));

        new RecommendationsReceiver().onReceive(context, new Intent("android.intent.action.BOOT_COMPLETED"));
        Intent sync = shadowOf((Application) context).getNextStartedService();
        assertTrue(sync.getBooleanExtra("set_notification", false));
        Robolectric.buildService(RecommendationsSyncService.class, sync).create().startCommand(0, 1);
        await(() -> done[0]);

        ArrayList<RecommendationItem> plans = CardData.load().getPlanList();
        assertEquals(5, plans.size());
        assertTrue(CardData.getInstance().hasMore());
        // 49*30/28 + 150 min at 60p + one 2GB pack (176) = 318.5
        assertEquals("Basic 49", plans.get(0).getPlanName());
        assertEquals("319", plans.get(0).getTotalCost());
        // Aircel: two 1GB packs for 2000 MB
        assertEquals("2 x 1GB Data", plans.get(1).getTopups().get(0).getTitle());
        assertEquals("178", plans.get(1).getTopups().get(0).getCost());
        // Airtel Smart: 1 GB free, then one 3GB booster; 160 + 50 + 198
        RecommendationItem airtel = plans.get(4);
        assertEquals("Smart 149", airtel.getPlanName());
        assertEquals("160", airtel.getRentalCost());
        assertEquals("50", airtel.getUsageCost());
        assertEquals("408", airtel.getTotalCost());
        // the best plan costs 22% less than the user's operator's cheapest
        assertEquals("22", PreferenceManager.getDefaultSharedPreferences(context).getString("benefit_percent", ""));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** Best plans: the card's screen, the full list with load more, a plan's details, its pack on the recharge form. */
    @Test
    public void bestPlansListDetailsAndTheChosenPack() throws Exception {
        user("1");
        storedUsage();
        // a refresh that fails still ends: the screen stops waiting and the service stops
        String served = AppConfig.baseUrl;
        AppConfig.baseUrl = served + "/gone";
        RecommendationsActivity waiting = Robolectric.buildActivity(RecommendationsActivity.class).setup().get();
        Robolectric.buildService(RecommendationsSyncService.class, shadowOf(waiting).getNextStartedService()).create().startCommand(0, 1);
        await(() -> "No better plans found for your usage yet.".equals(((TextView) waiting.findViewById(R.id.recommendations_empty)).getText().toString()));
        assertEquals(RecommendationsSyncService.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
        AppConfig.baseUrl = served;
        new RecommendationManager(context, false).refresh();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        RecommendationsActivity card = Robolectric.buildActivity(RecommendationsActivity.class).setup().get();
        assertEquals("Save 22% with Vodafone Basic 49",
                ((TextView) card.findViewById(R.id.recommendations_saving)).getText().toString());
        card.findViewById(R.id.recommendations_all).performClick();
        Intent all = shadowOf(card).getNextStartedActivityForResult().intent;

        final ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, all).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, results.getListAdapter().getCount());
        results.onScroll(results.getListView(), 3, 2, 5);
        await(() -> results.getListAdapter().getCount() == 7);

        // prepaid: monthly pack cost (37.5) and usage (150 min at 72p); the data pack's "+" returns it
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(context, DetailsActivity.class).putExtra("item", "1")).setup().get();
        assertEquals("₹ 38", ((TextView) details.findViewById(R.id.totalcost)).getText().toString());
        assertEquals("₹ 108", ((TextView) details.findViewById(R.id.usagecost)).getText().toString());
        View topup = ((android.view.ViewGroup) details.findViewById(R.id.Topuplayout)).getChildAt(0);
        topup.findViewById(R.id.imageView1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, shadowOf(details).getResultCode());
        Intent chosen = shadowOf(details).getResultIntent();
        PackInfo pack = (PackInfo) chosen.getSerializableExtra("pack");
        assertEquals("89", pack.amount);
        assertEquals("204", pack.packId);
        assertEquals("2", pack.operatorCode);

        // passed back through the list and the card's screen to the usage tab
        shadowOf(card).receiveResult(all, 200, chosen);
        assertEquals(200, shadowOf(card).getResultCode());
        assertEquals("204", ((PackInfo) shadowOf(card).getResultIntent().getSerializableExtra("pack")).packId);

        // the usage tab hands it on to the recharge tab, which takes the pack's number, operator and
        // amount as a special one, over a number picked before
        CheckCallLogActivity main = Robolectric.buildActivity(CheckCallLogActivity.class).setup().get();
        MainPagerAdapter tabs = (MainPagerAdapter) CheckCallLogActivity.currentPager.getAdapter();
        CheckCallLogActivity.currentPager.setCurrentItem(CheckCallLogActivity.startTabIndex, false);
        shadowOf(Looper.getMainLooper()).idle();
        com.lorlarel.planhound.recharge.RechargeFragment form =
                (com.lorlarel.planhound.recharge.RechargeFragment) tabs.getItem(CheckCallLogActivity.startTabIndex);
        form.numberEdit.setText("9822012345");
        CheckCallLogActivity.currentPager.setCurrentItem(0, false);
        tabs.getItem(0).onActivityResult(203, 200, shadowOf(card).getResultIntent());
        assertEquals(CheckCallLogActivity.startTabIndex, CheckCallLogActivity.currentPager.getCurrentItem());
        assertEquals("89", com.lorlarel.planhound.operators.OperatorFragment.selectedAmount);
        assertEquals("2", com.lorlarel.planhound.recharge.RechargeFragment.operatorCode);
        assertEquals("9810012345", form.numberEdit.getText().toString());
        assertTrue(((android.widget.RadioButton) form.getView().findViewById(R.id.radio_special)).isChecked());
    }

    /** A plan's rate card opened after a topup's: its recharge view does not hand back that topup. */
    @Test
    public void planRateCardAfterATopupsDoesNotRechargeTheTopup() throws Exception {
        user("1");
        storedUsage();
        new RecommendationManager(context, false).refresh();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecommendationsActivity card = Robolectric.buildActivity(RecommendationsActivity.class).setup().get();
        card.findViewById(R.id.recommendations_all).performClick();
        Robolectric.buildActivity(ResultsActivity.class, shadowOf(card).getNextStartedActivityForResult().intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(context, DetailsActivity.class).putExtra("item", "1")).setup().get();
        ((android.view.ViewGroup) details.findViewById(R.id.Topuplayout)).getChildAt(0).performClick();
        ((android.view.ViewGroup) details.findViewById(R.id.planlayout)).getChildAt(0).performClick();
        details.findViewById(R.id.sliding_layer_recharge_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(details).getResultCode());
    }
}
