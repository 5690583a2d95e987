/*
 * OneSignal's opened handler: a tapped push opens the notification centre.
 */
package com.lorlarel.planhound.messages;

import android.content.Intent;

import com.onesignal.ac;
import com.onesignal.ak;
import com.lorlarel.planhound.PlanhoundApplication;

public class NotificationOpenedHandler implements ak.NotificationOpenedHandler {
    @Override
    public void notificationOpened(ac notification) {
        PlanhoundApplication app = PlanhoundApplication.getInstance();
        Intent intent = new Intent(app, OSAppNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
