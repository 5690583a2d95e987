package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageNotifyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dailySummaryNotificationAndStatusBarSummary() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_frequency", "daily")
                .putString("region", "5").putString("op", "1").commit();
        PhoneLogsProvider.calls().addRow(new Object[]{1, "9810012345", System.currentTimeMillis() - 60000, 125, 2});
        PhoneLogsProvider.sms();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent fired = new Intent(context, NotificationsReceiver.class);
        context.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        android.content.BroadcastReceiver receiver = shadowOf((Application) context).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof NotificationsReceiver).findFirst().get().broadcastReceiver;
        // the broadcast stays open until its delayed check has run
        assertFalse(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Today's Usage", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Calls: 3 minutes", n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals("Settings", n.actions[0].title);
        assertEquals(PrefsScreen.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Share!", n.actions[1].title);
        assertEquals(ShareActivity.class.getName(), shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.lorlarel.planhound.PersistentInfoService", service.getComponent().getClassName());
        Robolectric.buildService(PersistentInfoService.class, service).create().startCommand(0, 1);
        android.view.View row = shadowOf(nm).getNotification(23).contentView.apply(context, null);
        assertEquals("CALLS: 3 MINS", ((android.widget.TextView) row.findViewById(R.id.notification_calls)).getText().toString());

        // the host fires the same receiver again: its summary holds the day's totals once
        PhoneLogsProvider.calls().addRow(new Object[]{2, "9810012345", System.currentTimeMillis() - 30000, 600, 2});
        PhoneLogsProvider.sms().addRow(new Object[]{1, "9810012345", System.currentTimeMillis() - 30000, 2});
        context.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Calls: 13 minutes, SMS: 1 SMS",
                shadowOf(nm).getNotification(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void settingsArmTheWeeklyAlarmAndBootArmsItAgain() {
        PrefsScreen settings = Robolectric.buildActivity(PrefsScreen.class).setup().get();
        Preference frequency = settings.findPreference("notification_frequency");
        frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "weekly");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals("21:59", String.format("%tR", at));
        assertEquals(NotificationsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        new NotificationsReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(alarm.triggerAtTime / 60000, alarms.getNextScheduledAlarm().triggerAtTime / 60000);
    }
}
