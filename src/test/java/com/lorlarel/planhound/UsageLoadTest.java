package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

/** Usage for a period from the phone's call log, SMS store and the recorded data usage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageLoadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static long daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void periodTotalsFromCallLogSmsAndDataUsage() {
        // user in circle 5 on operator 1
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("region", "5").putString("op", "1").putString("ussd_bal", "120.50").commit();
        MatrixCursor calls = PhoneLogsProvider.calls();
        calls.addRow(new Object[]{1, "9810012345", daysAgo(1, 10), 90, 2});   // local on-net, 2 min
        calls.addRow(new Object[]{2, "9820012345", daysAgo(0, 9), 30, 2});    // STD, 1 min
        calls.addRow(new Object[]{3, "9811012345", daysAgo(0, 8), 61, 1});    // incoming local, 2 min
        calls.addRow(new Object[]{4, "9811012345", daysAgo(0, 7), 0, 3});     // missed
        calls.addRow(new Object[]{5, "9811012345", daysAgo(5, 7), 600, 2});   // before the period
        MatrixCursor sms = PhoneLogsProvider.sms();
        sms.addRow(new Object[]{1, "9810012345", daysAgo(0, 10), 2});
        sms.addRow(new Object[]{2, "+14155550100", daysAgo(0, 11), 2});
        sms.addRow(new Object[]{3, "9820012345", daysAgo(1, 11), 1});
        UsageDatabaseHelper helper = new UsageDatabaseHelper(context);
        UsageDatabaseHelper.addDataUsage(helper.getWritableDatabase(), 3072, 1024);
        helper.close();

        long start = daysAgo(1, 0), end = daysAgo(0, 23);
        UsageLoadTask load = new UsageLoadTask(context, null, new UsageQuery(false, start, end, context), null, start, end, null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new UsageFetchTask().execute(load);
        shadowOf(Looper.getMainLooper()).idle();

        UsageTotals t = AppConfig.usageTotals[1];
        assertEquals(2L, (long) t.outgoingLocalMinutes);
        assertEquals(1L, (long) t.outgoingStdMinutes);
        assertEquals(2L, (long) t.incomingLocalMinutes);
        assertEquals(1L, (long) t.outgoingLocalSms);
        assertEquals(1L, (long) t.outgoingIsdSms);
        assertEquals(1L, (long) t.incomingSms);
        assertEquals(4L, (long) t.dataMegabytes);
        assertEquals(2, load.daily[UsageLoadTask.CALL_LOCAL].length);
        assertEquals(2L, load.daily[UsageLoadTask.CALL_LOCAL][0]);
        assertEquals(1L, load.daily[UsageLoadTask.CALL_STD][1]);
        assertEquals(2L, load.callDetails[CleanupHelper.LOCAL_ON_NET]);
        assertEquals("5 MINS", PreferenceManager.getDefaultSharedPreferences(context).getString("notification_calls", ""));
        assertEquals("4 MB", PreferenceManager.getDefaultSharedPreferences(context).getString("notification_data", ""));
        assertEquals("\u20B9120.50", PreferenceManager.getDefaultSharedPreferences(context).getString("notification_balance", ""));
    }
}
