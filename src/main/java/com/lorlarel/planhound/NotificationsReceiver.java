/*
 * Turns a user-chosen notification frequency into a repeating wake-up alarm. When that alarm or a
 * boot broadcast arrives, it either re-arms the alarm or computes a usage window, starts a usage
 * load for it and posts a summary notification. scheduleAlarm and cancelAlarm are static and read
 * the notification_frequency, notification_hour and notification_minute keys from the default
 * SharedPreferences. onReceive runs once per broadcast and hands the window to loadUsage.
 * loadUsage does not wait for the load: it holds the broadcast open, checks the shared
 * AppConfig.usageTotals ten seconds later and only then calls showNotification, so the summary
 * depends on the load having finished by that point.
 */
package com.lorlarel.planhound;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationsReceiver extends BroadcastReceiver {
    private String action = "";
    /**
     * Assigned in onReceive and read later by the delayed runnable in loadUsage, so onReceive must
     * set it before calling loadUsage.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String[] directionLabels = {"Data In", "Data Out"};
    private Long cachedTotal = 0L;
    private UsageQuery usageRequest;

    private UsageFetchTask fetchTask;
    private CleanupHelper resultHolder;


    /**
     * The usage window chosen in onReceive; it is also carried as extras into the notification's
     * tap intent.
     */
    private Calendar periodStart;
    private Calendar periodEnd;

    /**
     * Set only by the monthly-on-the-1st, weekly and daily branches of onReceive, and used as the
     * notification title.
     */
    private String usageTitle;

    private String summaryText = "";
    private boolean monthlyFlag = false;
    private boolean weeklyFlag = false;
    private boolean dailyFlag = false;
    private String[] scheduleOptions = {"isSunday", "isFirstSunday","isMonthFirst"};

    boolean enabled = false;

    private long callMinutes = 0;
    private long smsCount = 0;
    private long dataMb = 0;
    private long roamingMinutes = 0;

    /**
     * Filled by the delayed runnable in loadUsage with one phrase per reported figure, then joined
     * with commas into the notification body.
     */
    List<String> summaryParts = new ArrayList<String>();
    /**
     * Static copies kept from the most recent scheduleAlarm call that reached the scheduling
     * branch.
     */
    private static AlarmManager alarmManager;
    private static Intent alarmIntent;

    /**
     * Arms a repeating RTC_WAKEUP alarm aimed at this receiver, based on notification_frequency:
     * "off" cancels it, any other stored value schedules it, and a missing key leaves everything
     * untouched. Parse failures, such as a non-numeric hour, end in the catch, which only logs and
     * leaves any existing alarm as it was.
     */
    public static void scheduleAlarm(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            int hour = Integer.valueOf(prefs.getString("notification_hour", "22"));
            // One is subtracted so the alarm goes off a minute before the stored time. Calendar is
            // lenient by default, so with the defaults "22" and "00" the minute -1 rolls back to
            // 21:59.
            int minute = Integer.valueOf(prefs.getString("notification_minute", "00"))-1;

            if(prefs.contains("notification_frequency") && prefs.getString("notification_frequency","").equalsIgnoreCase("off")) {
                cancelAlarm(context);
            } else
            if((prefs.contains("notification_frequency") && !prefs.getString("notification_frequency","").equalsIgnoreCase("off"))){
                long interval;
                Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(System.currentTimeMillis());

                if (prefs.getString("notification_frequency","").equalsIgnoreCase("monthly")) {
                    // A fixed 30-day repeat, so only the first firing is sure to fall on the 1st;
                    // onReceive re-arms the alarm when a monthly firing lands on another day.
                    interval = AlarmManager.INTERVAL_DAY * 30;
                    // Jumps to day 1 of this month and then one month ahead, so the first alarm is
                    // always the 1st of the next month at the chosen time. For example, a call on
                    // the 17th targets the 1st of the following month.
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.MONTH, 1);
                } else if (prefs.getString("notification_frequency","").equalsIgnoreCase("weekly")) {
                    interval = AlarmManager.INTERVAL_DAY * 7;
                    // Moves to Sunday within the current week and then one week forward, which
                    // always yields a future Sunday at the chosen time.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.WEEK_OF_MONTH, 1);
                } else {
                    interval = AlarmManager.INTERVAL_DAY;
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);

                    // If today's time has already passed, the first alarm moves to tomorrow;
                    // otherwise it fires later today. For example, scheduling at 23:10 for 21:59
                    // gives tomorrow at 21:59.
                    Calendar now = Calendar.getInstance();
                    if (now.getTimeInMillis() > calendar.getTimeInMillis()) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }

                // Uses the same component and request code 0 as cancelAlarm. Because AlarmManager
                // matches alarms by PendingIntent, a repeat call replaces the previous alarm
                // instead of adding a second one.
                alarmIntent = new Intent(context, NotificationsReceiver.class);
                PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, alarmPendingIntent);
            }
        } catch(Exception ex) {
            Log.i("notifier","NotificationsReceiver setAlarm catch: " + ex.toString());
        }
    }


    /**
     * Posts the summary under notification id 0, so a newer summary replaces the older one.
     * Tapping opens CheckCallLogActivity on its usage screen with the window's start and end in
     * epoch millis, and two actions open PrefsScreen and ShareActivity.
     */
    private void showNotification(Context context, String title, String message, Calendar dateStart, Calendar dateEnd) {

        Intent notificationIntent = new Intent(context, CheckCallLogActivity.class);
        notificationIntent.putExtra("switch-to", "usage-screen");
        notificationIntent.putExtra("lookback_startdate", dateStart.getTimeInMillis());
        notificationIntent.putExtra("lookback_enddate", dateEnd.getTimeInMillis());
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so a tap
        // always carries the latest window rather than the first one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This global flag is set as soon as the notification is built, whether or not the user
        // ever taps it.
        AppConfig.usageScreenFlag = true;

        Intent notificationIntentPrefs = new Intent(context, PrefsScreen.class);
        notificationIntentPrefs.putExtra("caller", "CheckCallLogActivity");
        PendingIntent contentIntentSettings = PendingIntent.getActivity(context, 0, notificationIntentPrefs, 0);
        PendingIntent contentIntentShare = PendingIntent.getActivity(context, 0, new Intent(context, ShareActivity.class), 0);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.planhound_logo_2013);

        mNotificationManager.notify(
                0,
                new android.support.v4.app.NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_recommendations_small_icon)
                        .setLargeIcon(icon)
                        .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                        .setContentTitle(title)
                        .setContentIntent(contentIntent)
                        .addAction(R.drawable.ic_action_settings, "Settings", contentIntentSettings)
                        .addAction(R.drawable.share_icon_small, "Share!", contentIntentShare)
                        .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MAX)
                        .setContentText(message)
                        .build());

    }


    /**
     * Starts the usage fetch for the window, then checks after a fixed delay whether totals are
     * available. The load task gets a newly created CheckCallLogActivity and two empty
     * LinearLayouts built from the receiver context in place of on-screen views.
     */
    private void loadUsage(final Context context, final Calendar dateStart, final Calendar dateEnd) {
        try {

            resultHolder = new CleanupHelper(context, Long.parseLong(prefs.getString("region", "1")), Long.parseLong(prefs.getString("op", "1")));
            usageRequest =new UsageQuery(false,dateStart.getTimeInMillis(),dateEnd.getTimeInMillis() ,context);
            final UsageLoadTask loadTask = new UsageLoadTask(context, resultHolder, usageRequest, new CheckCallLogActivity(), dateStart.getTimeInMillis(), dateEnd.getTimeInMillis(),
                    new LinearLayout(context), new LinearLayout(context));

            fetchTask = new UsageFetchTask();
            fetchTask.execute(loadTask);

            // Keeps the broadcast alive until the delayed check below has run.
            final PendingResult pendingResult = goAsync();
            Handler h = new Handler();
            // Runs 10000 ms later on the looper of the thread that called onReceive. There is no
            // completion callback, so a load still running at that point yields no notification
            // for this broadcast.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String balance = null;
                    String data_balance = null;

                    try {
                        if (AppConfig.usageTotals[1] == null) {
                            // Usage either not loaded or being fetched
                            return;
                        }
                        if (AppConfig.usageTotals[1].outgoingLocalMinutes == null) {
                            // Usage data was null, either usage wasn't being loaded, or usage load failed
                            return;
                        }
                        // Only index 1 of AppConfig.usageTotals is read. Calls sum local, STD and
                        // ISD minutes in both directions, and SMS adds the three outgoing kinds to
                        // incoming. Any exception while summing is swallowed below and ends the
                        // run without a notification.
                        callMinutes = AppConfig.usageTotals[1].outgoingLocalMinutes + AppConfig.usageTotals[1].outgoingStdMinutes + AppConfig.usageTotals[1].outgoingIsdMinutes + AppConfig.usageTotals[1].incomingLocalMinutes + AppConfig.usageTotals[1].incomingStdMinutes
                                + AppConfig.usageTotals[1].incomingIsdMinutes;
                        smsCount = AppConfig.usageTotals[1].outgoingLocalSms + AppConfig.usageTotals[1].outgoingStdSms + AppConfig.usageTotals[1].outgoingIsdSms + AppConfig.usageTotals[1].incomingSms;
                        dataMb = AppConfig.usageTotals[1].dataMegabytes ;
                        roamingMinutes = AppConfig.usageTotals[1].roamingOutgoingMinutes + AppConfig.usageTotals[1].roamingIncomingMinutes + AppConfig.usageTotals[1].roamingStdMinutes;
                    } catch (Exception e) {
                        return;
                    }

                    // Balance and data balance from prefs are considered only when
                    // accesibility_init is true; a missing value or a stored "0" is left out.
                    boolean accesibilityInit = prefs.getBoolean("accesibility_init",false);
                    if(accesibilityInit) {
                        balance = prefs.getString("ussd_bal", "0");
                        data_balance = prefs.getString("ussd_data_balance",null);
                    }

                    summaryParts.clear();
                    // Each figure is added only when positive. For example, 12 call minutes, no
                    // SMS, 340 MB and no roaming give the text "Calls: 12 minutes, Data: 340 MB".
                    if (callMinutes > 0)
                        summaryParts.add("Calls: " + callMinutes + " minutes");
                    if (smsCount > 0)
                        summaryParts.add("SMS: " + smsCount + " SMS");
                    if (dataMb > 0)
                        summaryParts.add("Data: " + dataMb + " MB");
                    if (roamingMinutes > 0)
                        summaryParts.add("Roaming: " + roamingMinutes + " minutes");
                    if(accesibilityInit && balance !=null && !balance.equalsIgnoreCase("0"))
                        summaryParts.add("Remaining Balance: \u20B9 " + balance);
                    if(accesibilityInit && data_balance != null && !data_balance.equalsIgnoreCase("0"))
                        summaryParts.add("Data Balance: " + data_balance);

                    // With nothing to report, no notification is posted at all.
                    if (!summaryParts.isEmpty()) {
                        summaryText = TextUtils.join(", ", summaryParts);
                        showNotification(context, usageTitle, summaryText, dateStart, dateEnd);
                    }
                }
            }, 10000);
            // Posted after the check with the same delay, so it runs once the check is done.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingResult.finish();
                }
            }, 10000);
        } catch (Exception ex) {
            Log.i("Error","NotificationsReceiver setAlarm catch error: " + ex.toString() );
        }
    }


    /**
     * Builds a PendingIntent equal to the one scheduleAlarm registers (this receiver, request code
     * 0). FLAG_CANCEL_CURRENT cancels any existing one first, and cancel() then invalidates the
     * fresh one, so the broadcast can no longer be delivered. Failures are only logged.
     */
    public static void cancelAlarm(Context context) {
        try {
            Intent i = new Intent(context, NotificationsReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,i, PendingIntent.FLAG_CANCEL_CURRENT);

            pi.cancel();
        } catch(Exception ex) {
            Log.i("notifier","NotificationsReceiver cancelAlarm catch: " + ex.toString());
        }
    }

    /**
     * Handles both the boot broadcast and the alarm itself; the alarm intent carries no action, so
     * it takes the else path. Any exception, including a non-numeric stored hour or minute, ends
     * the broadcast silently.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            int hour = Integer.valueOf(prefs.getString("notification_hour", "22"));
            int minute = Integer.valueOf(prefs.getString("notification_minute", "00"));

            prefsEditor = prefs.edit();
            action = intent.getAction();
            // Alarms do not survive a reboot, so the boot broadcast only re-arms them and posts
            // nothing.
            if (action != null && action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                scheduleAlarm(context);
            } else {

                periodStart = Calendar.getInstance();
                periodEnd = Calendar.getInstance();

                if (prefs.getString("notification_frequency","").equalsIgnoreCase("monthly")) {
                    // A monthly firing on the 1st covers the same day of the previous month from
                    // 00:00:00 through today at 23:59:59. So a firing on the 1st spans from the
                    // 1st of last month to the end of today.
                    if (periodStart.get(Calendar.DAY_OF_MONTH) == 1 ) {
                        periodStart.add(Calendar.MONTH,-1);

                        periodStart.set(Calendar.HOUR_OF_DAY, 0);
                        periodStart.set(Calendar.MINUTE, 0);
                        periodStart.set(Calendar.SECOND, 0);

                        periodEnd.set(Calendar.HOUR_OF_DAY, 23);
                        periodEnd.set(Calendar.MINUTE, 59);
                        periodEnd.set(Calendar.SECOND, 59);

                        usageTitle = "Monthly Usage";
                    } else
                    {
                        // Off the 1st, the 30-day repeat no longer lines up with month starts, so
                        // the alarm is re-armed toward the 1st of the next month.
                        scheduleAlarm(context);
                        return;
                    }
                } else if (prefs.getString("notification_frequency","").equalsIgnoreCase("weekly")) {
                    // Goes seven days back at midnight through the end of today, so a firing on
                    // the 14th covers the 7th through the 14th.
                    periodStart.add(Calendar.DATE,-7);
                    periodStart.set(Calendar.HOUR_OF_DAY, 0);
                    periodStart.set(Calendar.MINUTE, 0);
                    periodStart.set(Calendar.SECOND, 0);

                    periodEnd.set(Calendar.HOUR_OF_DAY, 23);
                    periodEnd.set(Calendar.MINUTE, 59);
                    periodEnd.set(Calendar.SECOND, 59);

                    usageTitle = "Weekly Usage";
                } else if (prefs.getString("notification_frequency","").equalsIgnoreCase("daily"))
                {
                    // From today's midnight through 23:59:59 today.
                    periodStart.set(Calendar.HOUR_OF_DAY, 0);
                    periodStart.set(Calendar.MINUTE, 0);
                    periodStart.set(Calendar.SECOND, 0);

                    periodEnd.set(Calendar.HOUR_OF_DAY, 23);
                    periodEnd.set(Calendar.MINUTE, 59);
                    periodEnd.set(Calendar.SECOND, 59);

                    usageTitle = "Today's Usage";
                }

                loadUsage(context, periodStart, periodEnd);
            }
        } catch (Exception ex) {

        }

    }
}
