/*
 * Records mobile data usage on each broadcast it receives: the scheduled alarm, low battery, boot
 * completion or shutdown. onReceive reads the mobile byte counters in kilobytes and compares them
 * with the last stored reading. It stores a new reading tagged with the event kind, plus the usage
 * added since then. It treats a boot as a fresh count from zero and re-arms the alarm. Afterwards,
 * for a user-set billing period on a postpaid number, checkBillingCycle rolls the stored period
 * forward once it has ended and posts a notification. Between broadcasts, state lives in the
 * database and the default shared preferences.
 */
package com.lorlarel.planhound;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataTrackerReceiver extends BroadcastReceiver
{
    /**
     * Fetched again at the start of both onReceive and checkBillingCycle, so each one reads
     * current preferences.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private UsageDatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;
    private long rxKb = 0;
    private long txKb = 0;
    /**
     * Totals from the previous stored reading, which serve as the baseline the new counters are
     * compared against.
     */
    private long lastRxKb = 0;
    private long lastTxKb = 0;

    public void checkBillingCycle(Context context)
    {
        // onReceive has already loaded the preferences, but fetching them here lets the method
        // work when called on its own.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        prefsEditor = prefs.edit();

        try
        {
            Calendar cal_from = Calendar.getInstance();
            Date currentdate = cal_from.getTime();

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateformatnomonth = new SimpleDateFormat("dd");

            // An empty or unparsable billing_period_to throws ParseException; the catch below logs
            // it and leaves the period unchanged.
            // The period holds its last day in full: it has passed once the day after it begins.
            Calendar cal_to = Calendar.getInstance();
            cal_to.setTime(dateformat.parse(prefs.getString("billing_period_to", "")));
            cal_to.add(Calendar.DATE, 1);
            // The parsed end date sits at midnight, so for a period ending on the 14th the bound
            // is midnight on the 15th. The reset fires from that moment on.
            if (currentdate.compareTo(cal_to.getTime()) >= 0)
            {
                prefsEditor = prefs.edit();

                // The new period starts the day after the old one ended and ends the day before
                // the same day-of-month one month on (2024-03-15 gives 2024-03-15..2024-04-14),
                // one period after another until it holds today, so a late alarm keeps the cycle.
                do {
                    cal_from.setTime(cal_to.getTime());
                    cal_to.add(Calendar.MONTH, 1);
                } while (currentdate.compareTo(cal_to.getTime()) >= 0);
                // The loop leaves cal_to one month past the new start. Stepping back one day makes
                // the stored end the last day inside the period.
                cal_to.add(Calendar.DATE, -1);
                // currentdate is reused to hold the new start date, which the notification text
                // shows.
                currentdate = cal_from.getTime();
                prefsEditor.putString("billing_period_from", dateformat.format(currentdate));
                prefsEditor.putString("billing_period_to", dateformat.format(cal_to.getTime()));
                prefsEditor.commit();

                // Tapping the notification opens CheckCallLogActivity with the switch-to extra set
                // to usage-screen.
                Intent intent = new Intent(context, CheckCallLogActivity.class);
                intent.putExtra("switch-to", "usage-screen");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
                AppUtils.showNotification(R.drawable.ic_recommendations_small_icon, R.drawable.planhound_logo_2013, "Planhound Alert",
                        "Billing cycle reset to " + dateformat.format(currentdate), pendingIntent, context, 1);

            }
        }
        catch (Exception ex)
        {
            // A failure before the commit, such as a bad date string, is only logged. The stored
            // period then stays as it was and the next broadcast tries again.
            Log.i("postpaid", "DataTrackerReceiver onReceive catch : " + ex.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppConfig.appContext = context.getApplicationContext();

        String mimeType = "";
        // A new helper is built on each broadcast and closed at the end of the try block.
        dbHelper = new UsageDatabaseHelper(context.getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean initialized = prefs.getBoolean("data_collection_started", false);

        try
        {
            database = dbHelper.getWritableDatabase();
            UsageDatabaseHelper.prepareDataTables(database);

            UsageTotals totals = new UsageTotals();
            totals = UsageDatabaseHelper.getLastDataTotals(database);
            lastRxKb = totals.rxKb;
            lastTxKb = totals.txKb;

            // Integer division truncates to whole kilobytes, so 1,500 bytes count as 1. The -1
            // these calls return when counters are unsupported also becomes 0.
            rxKb = TrafficStats.getMobileRxBytes() / 1024;
            txKb = TrafficStats.getMobileTxBytes() / 1024;

            // The first broadcast that sees any mobile traffic starts data collection, provided
            // the preference still says collection has not begun.
            if(!initialized && (rxKb + txKb)>0) {
                AppUtils.startDataCollection(context.getApplicationContext(), null, false);
            }

            // These are the changes since the last stored reading: 5,200 now against 5,000 stored
            // gives 200. A negative value means the counter is below the stored one.
            long rxKbDiff = rxKb - lastRxKb;
            long txKbDiff = txKb - lastTxKb;

            // The alarm is checked first because the intent scheduled at boot carries no action,
            // so the getAction() comparisons are never reached for it. Any action not listed here
            // leaves mimeType empty.
            if (intent.hasExtra(Intent.EXTRA_ALARM_COUNT))
            {
                mimeType = "scheduled";
            }
            else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW))
            {
                mimeType = "battlow";
            }
            else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            {
                mimeType = "sysboot";
                // the periodic alarm is lost on reboot, so schedule it again
                Intent i = new Intent(context.getApplicationContext(), DataTrackerReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, 0);
                AppUtils.scheduleDataAlarm(context, pendingIntent);
                // Besides scheduling, the PendingIntent is kept in AppConfig.dataAlarmIntent.
                AppConfig.dataAlarmIntent = pendingIntent;
            }
            else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
            {
                mimeType = "shutdown";
            }

            if(!mimeType.equalsIgnoreCase("sysboot")) {
                AppConfig.lastEventWasBoot = false;

                // If either counter grew, the raw counters are stored and a negative difference
                // counts as zero usage. Otherwise the previous totals are stored again with zero
                // usage, so a counter that dropped does not lower the baseline.
                if (rxKbDiff > 0 || txKbDiff > 0) {
                    UsageDatabaseHelper.insertDataReading(database, mimeType, rxKb, txKb);
                    UsageDatabaseHelper.addDataUsage(database, Math.max(rxKbDiff, 0), Math.max(txKbDiff, 0));
                } else {
                    UsageDatabaseHelper.insertDataReading(database, mimeType, lastRxKb, lastTxKb);
                    UsageDatabaseHelper.addDataUsage(database, 0, 0);
                }
            }else {
                // counters restart from zero after a boot
                AppConfig.lastEventWasBoot = true;
                // The whole counter value is both the new baseline and the usage added, since all
                // of it accrued after the boot.
                UsageDatabaseHelper.insertDataReading(database, mimeType, rxKb, txKb);
                UsageDatabaseHelper.addDataUsage(database, rxKb, txKb);
            }

            database.close();
            dbHelper.close();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // This check sits after the try block, so it still runs when the database work throws. It
        // needs a user-set period with a non-empty end date, and at least one of the two numbers
        // set as postpaid.
        if (prefs.getBoolean("user_set_billing_period", false))
        {
            if (!prefs.getString("billing_period_to", "").equalsIgnoreCase(""))
            {
                if (
                        ((!prefs.getString("mobile_number", "").equalsIgnoreCase("")) && (prefs.getString("conntype", "").equalsIgnoreCase("postpaid")))
                                ||
                                ((!prefs.getString("mobile_number_2", "").equalsIgnoreCase("")) && (prefs.getString("conntype_2", "").equalsIgnoreCase("postpaid")))
                        )
                {
                    checkBillingCycle(context);
                }
            }
        }

    }


}
