/*
 * OneSignal's received handler: a push that arrived marks the notification centre as having
 * something new (os_notification_flag, which OSAppNotificationActivity clears when opened).
 */
package com.lorlarel.planhound.messages;

import android.preference.PreferenceManager;

import com.onesignal.ac;
import com.onesignal.ak;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.PlanhoundApplication;

public class NotificationReceivedHandler implements ak.NotificationReceivedHandler {
    @Override
    public void notificationReceived(ac notification) {
        PlanhoundApplication app = PlanhoundApplication.getInstance();
        AppUtils.savePreference(PreferenceManager.getDefaultSharedPreferences(app), "os_notification_flag", true);
    }
}
