package com.lorlarel.planhound;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Receives the daily cleanup alarm and deletes call and SMS log rows older than
 * AppUtils.currentDate().
 */
public class RemoveCallSmsLogs extends BroadcastReceiver{

    /**
     * Method which schedules a daily alarm to delete previous data
     */
    public static void scheduleDailyCleanup(Context context){
        try {
            // The first trigger is the current time, so a cleanup runs soon after scheduling and
            // then roughly daily.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            //Create a new PendingIntent and add it to the AlarmManager
            Intent intent = new Intent(context, RemoveCallSmsLogs.class);
            // The same intent, request code 0 and FLAG_UPDATE_CURRENT give a matching
            // PendingIntent. Scheduling again replaces the existing alarm instead of adding a
            // second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            //schedule the alarm
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }catch (Exception ex){
            //suppress exception
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure is swallowed, and the next alarm simply tries again.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            //only proceed with deleting previous log data
            if (preferences.contains("database_created") && preferences.getBoolean("database_created", false)) {
                //delete the old call/sms log rows from the database
                CallLogDbHelper callLogDb = new CallLogDbHelper(context);
                // Only rows dated strictly before the cutoff are deleted. A row exactly at the
                // cutoff stays.
                String dateStringInSeconds = String.valueOf(AppUtils.currentDate());
                callLogDb.openWritable();
                String callLogWhereClause = "date  <  " + dateStringInSeconds;
                String smsLogWhereClause = "date" + " < " + dateStringInSeconds ;
                callLogDb.deleteRows("call_log_data", callLogWhereClause);
                callLogDb.deleteRows("sms_log_data", smsLogWhereClause);
                callLogDb.close();
            }
        }catch (Exception ex){
            //suppress exception
        }
    }
}
