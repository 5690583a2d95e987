package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs run by broadcasts: the daily cleanup and the roaming change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageBackgroundTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dailyCleanupRemovesRowsBeforeToday() {
        SQLiteDatabase db = new UsageDatabaseHelper(context).getWritableDatabase();
        long today = AppUtils.currentDate();
        db.execSQL("INSERT INTO call_log_data VALUES (1, '9810012345', ?, 60, 2), (2, '9810012345', ?, 60, 2)", new Object[]{today - 86400, today + 60});
        db.execSQL("INSERT INTO sms_log_data VALUES (1, '9810012345', ?, 2), (2, '9810012345', ?, 2)", new Object[]{today - 86400, today + 60});
        db.close();

        new RemoveCallSmsLogs().onReceive(context, new Intent(context, RemoveCallSmsLogs.class));

        db = new UsageDatabaseHelper(context).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "call_log_data"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sms_log_data", "date >= ?", new String[]{String.valueOf(today)}));
    }

    @Test
    public void roamingChangeOpensAndClosesAPeriod() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setIsNetworkRoaming(true);
        new RoamingTrackerReceiver().onReceive(context, new Intent("android.intent.action.SERVICE_STATE"));
        SQLiteDatabase db = new UsageDatabaseHelper(context).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "roaminfo", "endtime IS NULL", null));

        shadowOf(tm).setIsNetworkRoaming(false);
        new RoamingTrackerReceiver().onReceive(context, new Intent("android.intent.action.SERVICE_STATE"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "roaminfo", "endtime > 0", null));
    }
}
