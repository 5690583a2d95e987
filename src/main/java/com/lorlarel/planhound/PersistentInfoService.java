/*
 * Keeps an ongoing notification that cannot be dismissed on screen for as long as the service
 * runs. Each start reads preformatted call, SMS, data and balance strings from the default
 * SharedPreferences into a custom row layout and adds the time of the last SMS from AppUtils. It
 * posts the result under a fixed id, so starting the service again refreshes the same
 * notification, and onDestroy removes it.
 */
package com.lorlarel.planhound;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersistentInfoService extends Service {

    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * A fixed id shared by notify and cancel; reposting with it replaces the notification instead
     * of adding another one.
     */
    private int notificationId = 23;

    Context context;
    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service only works when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Relies on onStartCommand having assigned notificationManager first.
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            context = this;
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            RemoteViews gamesView = new RemoteViews(getPackageName(), R.layout.notification_row);
            // Each stored string is shown as saved, only prefixed with a label; defaults such as
            // "0 MINS" apply while a key is absent.
            gamesView.setTextViewText(R.id.notification_calls, "CALLS: " + prefs.getString("notification_calls", "0 MINS"));
            gamesView.setTextViewText(R.id.notification_sms, "SMS: " + prefs.getString("notification_sms", "0 SMS"));
            gamesView.setTextViewText(R.id.notification_data, "DATA: " + prefs.getString("notification_data", "0 MB"));
            gamesView.setTextViewText(R.id.notification_balance, "BAL: " + prefs.getString("notification_balance", "₹0.00"));

            Intent notificationIntent = new Intent(getApplicationContext(), CheckCallLogActivity.class);
            notificationIntent.putExtra("switch-to", "usage-screen");

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, 0);
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntentPrefs = new Intent(context, PrefsScreen.class);
            notificationIntentPrefs.putExtra("caller", "CheckCallLogActivity");
            PendingIntent contentIntentSettings = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntentPrefs, 0);
            PendingIntent contentIntentShare = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(context, ShareActivity.class), 0);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.planhound_logo_2013);

            long lastSmsEpochTime = 0;

            Calendar lastSmsTime = Calendar.getInstance();
            try {
                // A failure here keeps the value 0, so the line shows the epoch instant in the
                // local time zone instead of dropping the notification.
                lastSmsEpochTime = AppUtils.getLastSmsTime();
            } catch(Exception ex) {
            }

            lastSmsTime.setTimeInMillis(lastSmsEpochTime);

            Date date = lastSmsTime.getTime();
            // Gives a 24-hour time first, then the day, short month name and four-digit year.
            SimpleDateFormat sfd = new SimpleDateFormat("HH:mm:ss dd-MMM-yyyy");
            String formattedDateTimeString = "Last SMS: "+sfd.format(date);

            notification = new android.support.v4.app.NotificationCompat.Builder(context).setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_recommendations_small_icon)
                    .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MIN)
                    .setLargeIcon(icon)
                    .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(formattedDateTimeString))
                    .setContentTitle("Tallybird")
                    .setContentIntent(contentIntent)
                    .setContentText(formattedDateTimeString)
                    .setContent(gamesView)
                    .addAction(R.drawable.ic_action_settings, "Settings", contentIntentSettings)
                    .addAction(R.drawable.share_icon_small, "Share!", contentIntentShare)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .build();

            notification.when = 0;
            // NO_CLEAR and ONGOING_EVENT stop the user from swiping or clearing the notification
            // away; only the cancel in onDestroy removes it.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            notificationManager.notify(notificationId, notification);

        } catch (Exception ex) {
            Log.i("persistent","PersistentInfoService catch error: " + ex.toString());
        }

        // START_STICKY asks the system to recreate the service after killing it, which rebuilds
        // the notification. It is returned even when building failed.
        return START_STICKY;

    }}
