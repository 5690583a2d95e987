package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlarel.planhound.firstlaunch.InitSettingsFragment;
import com.lorlarel.planhound.recharge.RechargeFragment;
import com.lorlarel.planhound.server.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.Calendar;

/** First-run set-up from the launcher to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Rule public final BackendRule backend = new BackendRule();

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Launcher -> set-up -> main tabs; the SIM 1 number's operator and circle come from the server.
     * The hourly data alarm then records a reading, and the daily summary that set-up turns on is
     * armed and posts the day's usage.
     */
    @Test public void firstRunSetsUpSim1() throws Exception {
        Robolectric.buildActivity(RouterActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckCallLogActivity.class.getName(), next.getComponent().getClassName());
        CheckCallLogActivity main = Robolectric.buildActivity(CheckCallLogActivity.class, next).setup().get();
        Intent setup = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FirstLaunchScreen.class.getName(), setup.getComponent().getClassName());

        FirstLaunchScreen screen = openSim1Form(setup);
        EditText number = sim1Field(screen);
        number.setText("9822012345");
        for (int i = 0; i < 500 && !"13".equals(prefs.getString("region", "")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.first_launch_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(main).receiveResult(setup, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(main.getResources().getStringArray(R.array.main_tab_titles).length,
                CheckCallLogActivity.currentPager.getAdapter().getCount());
        assertEquals("9822012345", prefs.getString("mobile_number", ""));
        assertEquals("4", prefs.getString("op", ""));
        assertEquals("13", prefs.getString("region", ""));

        // AlarmManager fills in the alarm count when it fires the hourly reading
        alarmFor(DataTrackerReceiver.class).operation.send(main, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DatabaseUtils.queryNumEntries(new UsageDatabaseHelper(main).getReadableDatabase(),
                "data_readings", "event = ?", new String[]{"scheduled"}));

        ShadowAlarmManager.ScheduledAlarm summary = alarmFor(NotificationsReceiver.class);
        assertEquals(AlarmManager.INTERVAL_DAY, summary.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(summary.triggerAtTime);
        assertEquals("21:59", String.format("%tR", at));
        PhoneLogsProvider.calls().addRow(new Object[]{1, "9822054321", System.currentTimeMillis() - 60000, 125, 2});
        PhoneLogsProvider.sms();
        summary.operation.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Today's Usage", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Calls: 3 minutes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tour's first page keeps its own text and image when the system recreates the screen
        FirstLaunchScreen tour = Robolectric.buildActivity(FirstLaunchScreen.class, setup).setup().recreate().get();
        android.view.View page = tour.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(tour.getString(R.string.apptour_usage_header), ((TextView) page.findViewById(R.id.apptour_header)).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.full_screen_image_view)).getDrawable() != null);
    }

    /** Fewer than five digits are not taken as a number, so set-up cannot be finished. */
    @Test public void tooShortNumberIsRefused() {
        FirstLaunchScreen screen = openSim1Form(new Intent());
        sim1Field(screen).setText("1234");
        screen.findViewById(R.id.first_launch_done).performClick();
        assertEquals("", prefs.getString("mobile_number", ""));
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.first_launch_number_needed), ShadowToast.getTextOfLatestToast());
    }

    /** Without a number typed, SIM 1's operator and circle come from its MCC/MNC. */
    @Test public void simOperatorAndCircleAreFilledIn() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setMcc("404").setMnc("22").buildSubscriptionInfo());
        openSim1Form(new Intent());
        assertEquals("4", prefs.getString("op", ""));
        assertEquals("13", prefs.getString("region", ""));
    }

    /** Once set up, the main screen opens straight on the tab a notification asks for. */
    @Test public void setUpUserOpensOnTheRequestedTab() {
        prefs.edit().putString("mobile_number", "9822012345").putString("op", "4").commit();
        ActivityController<CheckCallLogActivity> screen = Robolectric.buildActivity(CheckCallLogActivity.class,
                new Intent().putExtra("switch-to", "recharge-screen")).setup();
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(CheckCallLogActivity.startTabIndex, CheckCallLogActivity.currentPager.getCurrentItem());

        // recreated, the screen hands a result to the recharge tab that its pager shows
        CheckCallLogActivity main = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        RechargeFragment form = (RechargeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RechargeFragment).findFirst().get();
        main.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("number", "9822054321").putExtra("amount", "149").putExtra("provider", "4"));
        assertEquals("9822054321", form.numberEdit.getText().toString());
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        }
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    private static FirstLaunchScreen openSim1Form(Intent intent) {
        FirstLaunchScreen screen = Robolectric.buildActivity(FirstLaunchScreen.class, intent).setup().get();
        screen.findViewById(R.id.first_launch_next).performClick();
        screen.findViewById(R.id.first_launch_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static EditText sim1Field(FirstLaunchScreen screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof InitSettingsFragment) return (EditText) f.getView().findViewById(R.id.mobile_number);
        }
        throw new AssertionError("no SIM 1 form");
    }
}
