/*
 * Decides, each time an alarm or boot broadcast arrives, whether to start
 * RecommendationsSyncService and whether that sync should post a notification.
 * scheduleRecommendations registers a repeating alarm that targets this receiver. onReceive checks
 * for a network and two preference flags, then asks isRefreshDue whether 15 days have passed since
 * the stored "recommendation_time" and passes the answer as the "set_notification" extra. A boot
 * broadcast re-registers the alarm. syncIntent and notificationRequested carry state between
 * onReceive and isRefreshDue, so onReceive must create syncIntent first.
 */
package com.lorlarel.planhound.recommendations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.data.OperatorRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecommendationsReceiver extends BroadcastReceiver {

    Intent syncIntent;
    boolean notificationRequested = false;

    /**
     * First fires 30 seconds from now, then about every 48 hours (1000·60·60·48 = 172,800,000 ms).
     * The alarm is inexact, so the system may shift it. Request code 0 with FLAG_UPDATE_CURRENT
     * replaces any earlier alarm for this receiver, and failures are swallowed.
     */
    public static void scheduleRecommendations(Context context) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, 30);
            Intent recommendationsIntent = new Intent(context, RecommendationsReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, recommendationsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000 * 60 * 60 * 48, pendingIntent);
            OperatorRepository obj = new OperatorRepository(context);
            obj.load();

        } catch (Exception e) {

        }
    }

    /**
     * Builds a PendingIntent that matches the scheduled one (same receiver, request code 0) and
     * cancels it.
     */
    public static void cancelRecommendations(Context context) {
        try {
            Intent recommendationsIntent = new Intent(context, RecommendationsReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, recommendationsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            pendingIntent.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true once at least one whole 15-day period has passed since the stored time, then
     * stores a new time 55 minutes ahead of now. A missing, empty or unparsable value yields
     * false.
     */
    public boolean isRefreshDue(final Context context) {
        boolean refreshDue = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.contains("recommendation_time") && !preferences.getString("recommendation_time", "").equals("")) {
            try {
                // The pattern matches Date.toString(), which is how the time is written below.
                final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US);
                Date previousFormattedDate = sdf.parse(preferences.getString("recommendation_time", ""));

                Calendar currentCal = Calendar.getInstance();
                Calendar previousCal = Calendar.getInstance();

                previousCal.setTime(previousFormattedDate);
                long diffMillis = currentCal.getTimeInMillis() - previousCal.getTimeInMillis();

                // number of whole 15-day periods since the last recommendation
                long elapsedPeriods = diffMillis / (15 * 24 * 60 * 60 * 1000L);
                // For example, 20 days gives 1 and counts as due, while 14 days gives 0. A stored
                // time still in the future gives a negative difference and 0.
                if (elapsedPeriods >= 1) {
                    currentCal.add(Calendar.MINUTE, 55);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("recommendation_time", currentCal.getTime().toString());
                    editor.commit();
                    syncIntent.putExtra("set_notification", true);
                    refreshDue = true;
                }

            } catch (Exception e) {

            }
        }
        return refreshDue;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if (AppUtils.isNetworkAvailable(context)) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.contains("database_created") || !preferences.getBoolean("database_created", false))
            return;

        if (!preferences.contains("get_recommendations") || !preferences.getBoolean("get_recommendations", false))
            return;

                syncIntent = new Intent(context, RecommendationsSyncService.class);

                notificationRequested = isRefreshDue(context);

                try {
                    if (notificationRequested) {
                        syncIntent.putExtra("set_notification", true);
                        // The literal comes first so a null action doesn't throw here; only a boot
                        // broadcast re-registers the alarm.
                        if ("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(intent.getAction())) {
                            scheduleRecommendations(context);
                        }
                    } else if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                        syncIntent.putExtra("set_notification", false);
                        scheduleRecommendations(context);
                    } else {
                        syncIntent.putExtra("set_notification", false);
                    }
                } catch (NullPointerException e) {
                    syncIntent.putExtra("set_notification", false);
                }
                // The service is started whenever the network and both preference flags allow,
                // whatever the flag's value.
                context.startService(syncIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
