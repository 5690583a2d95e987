package com.lorlarel.planhound.remote;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlarel.planhound.CheckCallLogActivity;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.messages.OSAppNotificationActivity;
import com.lorlarel.planhound.recharge.UserNumber;
import com.lorlarel.planhound.server.BackendRule;
import com.pelviria.rechargesdk.recharge.StatusActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Delivers a data message and gives the intent its notification opens. */
    private Intent tap(String... data) {
        Bundle extras = new Bundle();
        extras.putString("from", "sender");
        extras.putString("komparify", "1");
        extras.putString("title", "Offer");
        extras.putString("text", "Recharge now");
        for (int i = 0; i + 1 < data.length; i += 2) {
            extras.putString(data[i], data[i + 1]);
        }
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(extras));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void eachActionOpensItsScreen() {
        Intent web = tap("action", "www.example.com/offer");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/offer", web.getDataString());

        Intent recharge = tap("action", "recharge");
        assertEquals(CheckCallLogActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("recharge-screen", recharge.getStringExtra("switch-to"));

        Intent reminder = tap("action", "order-reminder", "type", "mobile", "number", "9810012345",
                "operator", "1", "operatorname", "Airtel", "recharge_value", "149");
        assertTrue(reminder.getBooleanExtra("contains_number", false));
        assertEquals("9810012345", ((UserNumber) reminder.getParcelableExtra("number")).number);

        Intent status = tap("action", "status-reminder", "message", "Order:1001:Recharge done");
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        assertTrue(status.getBooleanExtra("status-reminder", false));
    }

    /**
     * A message without an action key opens the recharge screen and is listed in the inbox; a status
     * reminder's row opens its order's status.
     */
    @Test
    public void messagesAreListedAndAStatusReminderRowOpensItsOrder() throws Exception {
        com.pelviria.rechargesdk.AppConfig.baseUrl = backend.url;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", "u@example.com").commit();
        Intent open = tap();
        assertEquals("recharge-screen", open.getStringExtra("switch-to"));
        tap("action", "status-reminder", "message", "Reminder:Recharge In Progress:Pending:10:Airtel:ORD1234567890:9812345678");

        ActivityController<OSAppNotificationActivity> screen = Robolectric.buildActivity(OSAppNotificationActivity.class).setup();
        OSAppNotificationActivity inbox = screen.get();
        ListView list = (ListView) inbox.findViewById(R.id.osan_list_view);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.osan_title);
        assertEquals("Offer", title.getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        assertEquals("ORD1234567890", ((TextView) status.findViewById(R.id.order)).getText().toString());
        assertEquals("9812345678", ((TextView) status.findViewById(R.id.number)).getText().toString());

        // a reload that finds no messages, as for another account, leaves the shown rows readable
        PreferenceManager.getDefaultSharedPreferences(inbox).edit().putString("email", "v@example.com").commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen.pause().resume();
        assertEquals("Offer", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.osan_title)).getText().toString());
    }
}
