package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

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
        new NotificationsReceiver().onReceive(context, new Intent(context, NotificationsReceiver.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Today's Usage", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Calls: 3 minutes", n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.lorlarel.planhound.PersistentInfoService", service.getComponent().getClassName());
    }
}
