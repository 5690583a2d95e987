package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordsMobileTrafficAndRollsTheBillingCycleOver() {
        ShadowTrafficStats.setMobileRxBytes(2048 * 1024);
        ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, -3);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("user_set_billing_period", true)
                .putString("billing_period_to", f.format(to.getTime())).putString("mobile_number", "9810012345")
                .putString("conntype", "postpaid").commit();
        new DataTrackerReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowTrafficStats.setMobileRxBytes(3072 * 1024);
        new DataTrackerReceiver().onReceive(context, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));

        SQLiteDatabase db = new UsageDatabaseHelper(context).getReadableDatabase();
        UsageTotals last = UsageDatabaseHelper.getLastDataTotals(db);
        assertEquals(3072, last.rxKb);
        android.database.Cursor c = db.rawQuery("SELECT rx_kb, tx_kb FROM data_usage", null);
        c.moveToFirst();
        assertEquals(3072, c.getLong(0));
        assertEquals(1024, c.getLong(1));
        to.add(Calendar.DATE, 1);
        assertEquals(f.format(to.getTime()), PreferenceManager.getDefaultSharedPreferences(context).getString("billing_period_from", ""));
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DATE, -1);
        assertEquals(f.format(to.getTime()), PreferenceManager.getDefaultSharedPreferences(context).getString("billing_period_to", ""));
    }

    @Test
    public void aCounterThatWentBackAddsNoUsage() {
        ShadowTrafficStats.setMobileRxBytes(2048 * 1024);
        ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
        new DataTrackerReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowTrafficStats.setMobileRxBytes(3072 * 1024);
        ShadowTrafficStats.setMobileTxBytes(512 * 1024);
        new DataTrackerReceiver().onReceive(context, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));

        android.database.Cursor c = new UsageDatabaseHelper(context).getReadableDatabase().rawQuery("SELECT rx_kb, tx_kb FROM data_usage", null);
        c.moveToFirst();
        assertEquals(3072, c.getLong(0));
        assertEquals(1024, c.getLong(1));
    }
}
